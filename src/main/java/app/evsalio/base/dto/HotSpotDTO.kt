/*
 * Holds one entry by group number and sequence, with description, coordinates, radius, heading,
 * minTime and a sleep flag.
 */
package app.evsalio.base.dto

data class HotSpotDTO(
    var groupNumber: Int,
    var sequence: Int,
    var description: String,
    var latitude: Double,
    var longitude: Double,
    var radius: Float,
    var heading: Int,
    var minTime: Int,
    var sleep: Boolean
)
