/*
 * Holds up to three offset and level pairs, where only the first pair is required.
 */
package app.evsalio.base.dto

data class CapacityDTO(var timeOffset: Int, var level: Int, var timeOffset1: Int?, var level1: Int?, var timeOffset2: Int?, var level2: Int?)
