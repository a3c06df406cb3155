/*
 * One board route together with its area and board fields, its favorite flag and nullable last
 * fetch and favorite refresh times.
 */
package jp.zalvavo.core.database.v2

data class V2RuntimeBoardRouteRow(
    val boardKey: Long,
    val boardRouteKey: Long,
    val areaKey: Long,
    val sourceAcode: String,
    val sourceCtrid: String,
    val areaKind: String,
    val areaName: String,
    val categoryId: String,
    val boardId: String,
    val boardName: String,
    val sourceUrl: String,
    val isFavorite: Boolean,
    val lastFetchedAt: Long?,
    val lastFavoriteRefreshedAt: Long?
)
