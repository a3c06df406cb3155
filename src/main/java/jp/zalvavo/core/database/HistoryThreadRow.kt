/*
 * Holds one opened thread's history entry; route keys and source URL are optional and default to
 * null when omitted.
 */
package jp.zalvavo.core.database

data class HistoryThreadRow(
    val threadId: String,
    val boardId: String,
    val boardName: String,
    val title: String,
    val lastOpenedAt: Long,
    val isFavorite: Boolean,
    val isFullFetched: Boolean,
    val boardRouteKey: Long? = null,
    val threadRouteKey: Long? = null,
    val sourceUrl: String? = null
)
