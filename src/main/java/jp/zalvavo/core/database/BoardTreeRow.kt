/*
 * Flat row of the area, category and board join; category and board fields are null where the left
 * joins find no match.
 */
package jp.zalvavo.core.database

data class BoardTreeRow(
    val areaId: String,
    val areaName: String,
    val areaSortOrder: Int,
    val categoryId: String?,
    val categoryName: String?,
    val categorySortOrder: Int?,
    val boardId: String?,
    val boardName: String?,
    val boardSortOrder: Int?,
    val boardSourceUrl: String?,
    val boardIsFavorite: Boolean?,
)
