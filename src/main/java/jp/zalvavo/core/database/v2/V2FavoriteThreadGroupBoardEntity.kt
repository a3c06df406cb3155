package jp.zalvavo.core.database.v2

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Assigns a board to one favorite group, through the board route it prefers.
 */
@Entity(tableName = "favorite_thread_group_boards")
data class V2FavoriteThreadGroupBoardEntity(
    @PrimaryKey @ColumnInfo(name = "board_key") val boardKey: Long,
    @ColumnInfo(name = "favorite_group_key") val favoriteGroupKey: Long,
    @ColumnInfo(name = "preferred_board_route_key") val preferredBoardRouteKey: Long,
    @ColumnInfo(name = "assigned_at") val assignedAt: Long,
)
