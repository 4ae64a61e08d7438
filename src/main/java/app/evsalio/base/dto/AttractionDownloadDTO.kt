/*
 * Holds id and the fields nm, tp, wt, lo and pk, none nullable.
 */
package app.evsalio.base.dto

data class AttractionDownloadDTO (var id: Int, var nm: String, var tp: Int, var wt: Int, var lo: Int, var pk: Int)
