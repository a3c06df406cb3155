/*
 * Room table of boards, one row per board in each area, with favorite flag and fetch timestamps.
 */
package jp.zalvavo.core.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index

/**
 * A boardId may recur across areas, but each sourceUrl may appear only once.
 */
@Entity(
    tableName = "boards",
    primaryKeys = ["areaId", "boardId"],
    indices = [Index(value = ["boardId"]), Index(value = ["sourceUrl"], unique = true)],
)
data class BoardEntity(
    val boardId: String,
    val areaId: String,
    val categoryId: String,
    val name: String,
    val sourceUrl: String,
    val sortOrder: Int,
    @ColumnInfo(defaultValue = "0")
    val isFavorite: Boolean = false,
    val lastFetchedAt: Long? = null,
    val lastFavoriteRefreshedAt: Long? = null,
)
