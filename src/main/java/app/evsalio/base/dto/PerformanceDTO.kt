/*
 * Ties a named performance to a park and a venue through their Int ids.
 */
package app.evsalio.base.dto

data class PerformanceDTO(var name: String, var parkId: Int, var venueId: Int)
