package jp.zalvavo.core.database.v2

/**
 * One category of an area's catalog, as written into board_sections.
 */
data class V2RuntimeCategoryInput(
    val categoryId: String,
    val name: String,
    val sourceUrl: String?,
    val sortOrder: Int,
    val sourceCategoryId: String = categoryId.substringBefore("::"),
)
