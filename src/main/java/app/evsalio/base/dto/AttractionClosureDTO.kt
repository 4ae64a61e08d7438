/*
 * Pairs an outage TimeRangeDTO with a flag for whether its times are exact.
 */
package app.evsalio.base.dto

data class AttractionClosureDTO (var outage: TimeRangeDTO, var exactTimes: Boolean)
