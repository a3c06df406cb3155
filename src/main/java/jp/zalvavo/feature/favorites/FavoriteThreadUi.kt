package jp.zalvavo.feature.favorites

/**
 * Equality and copy cover every field; the route key and source URL default to null.
 */
data class FavoriteThreadUi(
    val id: String,
    val boardId: String,
    val boardName: String,
    val title: String,
    val unreadCount: Int,
    val hasUnread: Boolean,
    val isFullFetched: Boolean,
    val threadRouteKey: Long? = null,
    val sourceUrl: String? = null,
)
