/*
 * Pairs a mutable integer id with a non-null name string.
 */
package app.evsalio.base.dto

data class IdWithNameDTO(
    var id: Int,
    var name: String
)
