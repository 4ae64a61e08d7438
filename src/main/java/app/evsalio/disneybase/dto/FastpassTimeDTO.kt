/*
 * Holds one required offset/lead-units pair and two optional pairs that may be null.
 */
package app.evsalio.disneybase.dto

data class FastpassTimeDTO(

    var timeOffset: Int,

    var leadUnits: Int,

    var timeOffset1: Int?,

    var leadUnits1: Int?,

    var timeOffset2: Int?,

    var leadUnits2: Int?

)
