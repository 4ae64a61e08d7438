/*
 * Holds an operating status character and waitMax, both of which may be null.
 */
package app.evsalio.base.dto

data class AlertDetailDTO(var operatingStatus: Char?, var waitMax: Int?)
