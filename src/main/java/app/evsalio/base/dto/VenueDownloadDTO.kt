/*
 * Holds one venue record as mutable data; the two Float fields may be null.
 */
package app.evsalio.base.dto

data class VenueDownloadDTO(
    var id: Int,
    var nm: String,
    var pk: Int,
    var lo: Int,
    var lt: Float?,
    var ln: Float?
)
