/*
 * Holds an integer id plus three t/w integer pairs; the second and third pairs may be null.
 */
package app.evsalio.base.dto

data class WaitTimeDownloadDTO(
    var id: Int,
    var t0: Int,
    var w0: Int,
    var t1: Int?,
    var w1: Int?,
    var t2: Int?,
    var w2: Int?
)
