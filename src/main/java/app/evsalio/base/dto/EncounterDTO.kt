/*
 * Holds an id and a selection, both non-null Ints compared by value.
 */
package app.evsalio.base.dto

data class EncounterDTO(var id: Int, var selection: Int)
