package jp.zalvavo.core.database.v2

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A favorite thread, opened through the thread route it prefers.
 */
@Entity(tableName = "favorite_threads")
data class V2FavoriteThreadEntity(
    @PrimaryKey @ColumnInfo(name = "thread_key") val threadKey: Long,
    @ColumnInfo(name = "preferred_thread_route_key") val preferredThreadRouteKey: Long,
    @ColumnInfo(name = "added_at") val addedAt: Long,
)
