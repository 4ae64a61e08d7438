/*
 * Mutable holder pairing an object type and id with a tier number and two flags.
 */
package app.evsalio.disneybase.dto

data class FastpassDetailDTO(

    var objectType: String,

    var id: Int,

    var tierNum: Int,

    var tierHead: Boolean,

    var closedEnd: Boolean

)
