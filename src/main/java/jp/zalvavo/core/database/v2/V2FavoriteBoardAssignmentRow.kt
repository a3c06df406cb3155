/*
 * Read-only projection of one board with its optional favorite group, preferred route, area,
 * category and favorite thread count.
 */
package jp.zalvavo.core.database.v2

data class V2FavoriteBoardAssignmentRow(
    val boardKey: Long,
    val sourceBoardId: String,
    val boardName: String,
    val favoriteGroupKey: Long?,
    val groupName: String?,
    val preferredBoardRouteKey: Long?,
    val areaName: String?,
    val sourceCategoryId: String?,
    val categoryName: String?,
    val favoriteThreadCount: Int
)
