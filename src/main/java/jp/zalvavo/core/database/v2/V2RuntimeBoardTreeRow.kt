/*
 * One row of the runtime board tree: the area columns are always set, while the section, category
 * and board columns are nullable, so a row can carry an area without a section or board.
 */
package jp.zalvavo.core.database.v2

data class V2RuntimeBoardTreeRow(
    val areaKey: Long,
    val sourceAcode: String,
    val sourceCtrid: String,
    val areaKind: String,
    val areaName: String,
    val areaSortOrder: Int,
    val sectionKey: Long?,
    val categoryId: String?,
    val categoryName: String?,
    val categorySortOrder: Int?,
    val boardKey: Long?,
    val boardRouteKey: Long?,
    val boardId: String?,
    val boardName: String?,
    val boardSortOrder: Int?,
    val boardSourceUrl: String?,
    val boardIsFavorite: Boolean?
)
