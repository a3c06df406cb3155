package jp.zalvavo.core.database

/**
 * Board flattened with the ids and names of its area and category.
 */
data class FavoriteBoardRow(
    val boardId: String,
    val boardName: String,
    val areaId: String,
    val areaName: String,
    val categoryId: String,
    val categoryName: String,
)
