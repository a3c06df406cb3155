/*
 * Board assignment exported by natural keys and route URL instead of row keys.
 */
package jp.zalvavo.core.database.v2

data class V2FavoriteGroupBoardBackupRow(
    val favoriteGroupKey: Long,
    val source: String,
    val sourceBoardId: String,
    val preferredBoardSourceUrl: String,
    val assignedAt: Long
)
