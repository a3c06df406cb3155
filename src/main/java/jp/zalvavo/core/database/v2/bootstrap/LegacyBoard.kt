/*
 * Holds one board record with its area and category ids, sort order, favorite flag and optional
 * fetch times.
 */
package jp.zalvavo.core.database.v2.bootstrap

data class LegacyBoard(
    val boardId: String,
    val areaId: String,
    val categoryId: String,
    val name: String,
    val sourceUrl: String,
    val sortOrder: Int,
    val isFavorite: Boolean,
    val lastFetchedAt: Long?,
    val lastFavoriteRefreshedAt: Long?,
)
