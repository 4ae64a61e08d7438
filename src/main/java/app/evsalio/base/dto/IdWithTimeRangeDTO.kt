/*
 * Carries an integer id with integer startTime and endTime; nothing checks their order.
 */
package app.evsalio.base.dto

data class IdWithTimeRangeDTO(
    var id: Int,
    var startTime: Int,
    var endTime: Int
)
