/*
 * Pairs a mutable integer id with a mutable integer selection.
 */
package app.evsalio.base.dto

data class FavoritesDTO(
    var id: Int,
    var selection: Int
)
