/*
 * Holds an attraction's name, parkId, typeId and locationId, and whether it hasWait.
 */
package app.evsalio.base.dto

data class AttractionDTO (var name: String, var parkId: Int, var typeId: Int, var hasWait: Boolean, var locationId: Int)
