/*
 * Holds an integer id, a non-null name and an integer blackoutId, all mutable.
 */
package app.evsalio.base.dto

data class LocationDTO(
    var id: Int,
    var name: String,
    var blackoutId: Int
)
