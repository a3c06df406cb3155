/*
 * Holds per-thread read progress; every field except threadId has a default, so new records start
 * at zero, read and undated.
 */
package jp.zalvavo.core.database

data class FavoriteThreadStateEntity(
    val threadId: String,
    val lastReadResponseNo: Int = 0,
    val lastKnownResponseNo: Int = 0,
    val hasUnread: Boolean = false,
    val unreadCount: Int = 0,
    val updatedAt: Long? = null
)
