package jp.zalvavo.core.database.v2

/**
 * One favorite group with the number of its favorite threads and their unread responses.
 */
data class V2FavoriteGroupSummaryRow(
    val favoriteGroupKey: Long,
    val name: String,
    val sortOrder: Int,
    val threadCount: Int,
    val unreadCount: Int,
)
