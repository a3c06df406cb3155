/*
 * Carries one favorite board's id, display names and route key, which defaults to zero.
 */
package jp.zalvavo.feature.favorites

data class FavoriteBoardUi(
    val boardId: String,
    val boardName: String,
    val areaName: String,
    val categoryName: String,
    val boardRouteKey: Long = 0L
)
