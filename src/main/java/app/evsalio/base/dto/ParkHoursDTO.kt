/*
 * Pairs two Int offsets, start and end, in a mutable data class with value equality.
 */
package app.evsalio.base.dto

data class ParkHoursDTO(
    var startTimeOffset: Int,
    var endTimeOffset: Int
)
