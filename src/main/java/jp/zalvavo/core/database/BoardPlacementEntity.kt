/*
 * Places a board under a category inside an area.
 */
package jp.zalvavo.core.database

import androidx.room.Entity
import androidx.room.Index

/**
 * Keying by area and board allows one category per board per area.
 */
@Entity(
    tableName = "board_placements",
    primaryKeys = ["areaId", "boardId"],
    indices = [Index(value = ["boardId"])],
)
data class BoardPlacementEntity(
    val areaId: String,
    val categoryId: String,
    val boardId: String,
    val sortOrder: Int,
    val lastFetchedAt: Long? = null,
)
