/*
 * Holds start and end times as plain Ints; nothing here requires start to precede end.
 */
package app.evsalio.base.dto

data class TimeRangeDTO(
        var startTime: Int,
        var endTime: Int
)
