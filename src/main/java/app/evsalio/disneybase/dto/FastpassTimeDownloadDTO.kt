/*
 * Holds an id, one required Int pair (t0, l0) and two nullable pairs.
 */
package app.evsalio.disneybase.dto

data class FastpassTimeDownloadDTO(

    var id: Int,

    var t0: Int,

    var l0: Int,

    var t1: Int?,

    var l1: Int?,

    var t2: Int?,

    var l2: Int?

)
