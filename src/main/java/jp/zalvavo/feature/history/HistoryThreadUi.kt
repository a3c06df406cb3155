/*
 * Immutable model of one history entry. Its threadRouteKey and sourceUrl are optional and default
 * to null.
 */
package jp.zalvavo.feature.history

data class HistoryThreadUi(
    val threadId: String,
    val boardId: String,
    val boardName: String,
    val title: String,
    val lastOpenedAt: Long,
    val isFavorite: Boolean,
    val isFullFetched: Boolean,
    val threadRouteKey: Long? = null,
    val sourceUrl: String? = null,
)
