/*
 * One assigned board with its preferred route key and that route's URL.
 */
package jp.zalvavo.core.database.v2

data class V2FavoriteGroupBoardRouteRow(
    val boardKey: Long,
    val preferredBoardRouteKey: Long,
    val sourceUrl: String
)
