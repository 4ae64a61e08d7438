/*
 * Holds a parkId and description; fields are var, so changing one changes hashCode.
 */
package app.evsalio.base.dto

data class EventDTO(var parkId: Int, var description: String)
