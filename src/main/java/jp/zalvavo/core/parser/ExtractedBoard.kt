/*
 * Board record; sectionId defaults to categoryId, sourceCategoryId to the categoryId text before
 * any "::".
 */
package jp.zalvavo.core.parser

data class ExtractedBoard(
    val boardId: String,
    val areaId: String,
    val categoryId: String,
    val name: String,
    val sourceUrl: String,
    val sortOrder: Int,
    val sectionId: String = categoryId,
    val sourceCategoryId: String = categoryId.substringBefore("::"),
)
