/*
 * Pairs a performance id with one Int start offset; equality compares both values.
 */
package app.evsalio.base.dto

data class PerformanceTimesDTO (
    var performanceId: Int,
    var startTimeOffset: Int
)
