/*
 * Plain data for one board's id, category, name, URL and sort order.
 */
package jp.zalvavo.core.database.v2

data class V2RuntimeBoardInput(
    val boardId: String,
    val categoryId: String,
    val name: String,
    val sourceUrl: String,
    val sortOrder: Int,
    val sourceCategoryId: String = categoryId.substringBefore("::"),
)
