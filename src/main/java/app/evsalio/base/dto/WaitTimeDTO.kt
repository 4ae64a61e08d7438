/*
 * Carries up to three offset and wait-unit pairs, where only the first pair is required.
 */
package app.evsalio.base.dto

data class WaitTimeDTO(
    var timeOffset: Int,
    var waitUnits: Int,
    var timeOffset1: Int?,
    var waitUnits1: Int?,
    var timeOffset2: Int?,
    var waitUnits2: Int?
)
