/*
 * Holds three mutable integers, id, st and et, compared by value as a data class.
 */
package app.evsalio.base.dto

data class EventHoursDownloadDTO(
    var id: Int,
    var st: Int,
    var et: Int,
)
