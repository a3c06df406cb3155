/*
 * Immutable value holding a group key, its name and two counts.
 */
package jp.zalvavo.feature.favorites

data class FavoriteGroupUi(
    val key: Long,
    val name: String,
    val threadCount: Int,
    val unreadCount: Int,
)
