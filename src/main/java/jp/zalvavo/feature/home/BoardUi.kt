/*
 * Immutable UI model of one board; by default it is non-favorite with no count label.
 */
package jp.zalvavo.feature.home

internal data class BoardUi(
    val id: String,
    val boardKey: Long,
    val boardRouteKey: Long,
    val sourceUrl: String,
    val name: String,
    val isFavorite: Boolean = false,
    val favoriteCountLabel: String? = null,
)
