package jp.zalvavo.core.database.v2

/**
 * One favorite board with the area and category of its preferred route.
 */
data class V2RuntimeFavoriteBoardRow(
    val boardKey: Long,
    val boardRouteKey: Long,
    val boardId: String,
    val boardName: String,
    val areaKey: Long,
    val sourceAcode: String,
    val sourceCtrid: String,
    val areaKind: String,
    val areaName: String,
    val categoryId: String,
    val categoryName: String,
)
