/*
 * Describes a venue by name and park id; the location id, latitude and longitude may each be null.
 */
package app.evsalio.base.dto

data class VenueDTO(var name: String, var parkId: Int, var locationId: Int?, var latitude: Float?, var longitude: Float?)
