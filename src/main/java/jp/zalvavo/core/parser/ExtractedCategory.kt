/*
 * Holds one parsed category; sourceCategoryId is the text before "::", so "12::b" gives "12", and
 * an id without "::" stays whole.
 */
package jp.zalvavo.core.parser

data class ExtractedCategory(
    val categoryId: String,
    val areaId: String,
    val name: String,
    val sourceUrl: String?,
    val sortOrder: Int,
    val sectionId: String = categoryId,
    val sourceCategoryId: String = categoryId.substringBefore("::")
)
