/*
 * Immutable UI model of an area holding its categories of boards.
 */
package jp.zalvavo.feature.home

internal data class AreaUi(
    val id: String,
    val areaKey: Long,
    val kind: String,
    val name: String,
    val categories: List<CategoryUi>,
)
