/*
 * Holds a park record as two mutable strings, name and abbr; data-class equality compares both.
 */
package app.evsalio.base.dto

data class ParkDTO(var name: String, var abbr: String)
