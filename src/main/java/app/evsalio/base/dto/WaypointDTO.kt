package app.evsalio.base.dto

/**
 * Mutable data class for a coordinate, radius and passed flag, compared by content.
 */
data class WaypointDTO(
    var latitude: Double,
    var longitude: Double,
    var radius: Double,
    var isPassed: Boolean
)
