package jp.zalvavo.core.database

/**
 * Board row flattened with its area and category; category URL and both timestamps may be null.
 */
data class FavoriteBoardBackupRow(
    val areaId: String,
    val areaName: String,
    val areaSourceUrl: String,
    val areaSortOrder: Int,
    val categoryId: String,
    val categoryName: String,
    val categorySourceUrl: String?,
    val categorySortOrder: Int,
    val boardId: String,
    val boardName: String,
    val boardSourceUrl: String,
    val boardSortOrder: Int,
    val boardLastFetchedAt: Long?,
    val boardLastFavoriteRefreshedAt: Long?,
)
