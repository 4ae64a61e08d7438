/*
 * Describes one list row: only id, id2 and styleIndex are non-null, and every other field may be
 * null.
 */
package app.evsalio.base.dto

data class ListRow(
    var id: Int,
    var id2: Int,
    var title: String?,
    var subtitleId: Int?,
    var subtitle: String?,
    var timeString: String?,
    var sortableTime: Int?,
    var sortableTime2: Int?,
    var returnTime: String?,
    var styleIndex: Int,
    var styleIndex2: Int?
)
