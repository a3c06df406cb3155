/*
 * Immutable UI model grouping an ordered list of boards under a named category.
 */
package jp.zalvavo.feature.home

internal data class CategoryUi(
    val id: String,
    val name: String,
    val boards: List<BoardUi>,
)
