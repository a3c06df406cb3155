package jp.zalvavo.core.database.v2

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A favorite group; a key of 0 lets SQLite assign one on insert.
 */
@Entity(tableName = "favorite_thread_groups")
data class V2FavoriteThreadGroupEntity(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "favorite_group_key") val favoriteGroupKey: Long = 0,
    @ColumnInfo(name = "name") val name: String,
    @ColumnInfo(name = "sort_order") val sortOrder: Int,
    @ColumnInfo(name = "created_at") val createdAt: Long,
    @ColumnInfo(name = "updated_at") val updatedAt: Long,
)
