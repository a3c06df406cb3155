/*
 * Room table of boards, one row per source and source board id, keyed by a generated long.
 */
package jp.zalvavo.core.database.v2

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The unique source/sourceBoardId index rejects a second row for the same source board.
 */
@Entity(
    tableName = "v2_boards",
    indices = [Index(value = ["source", "sourceBoardId"], unique = true)],
)
data class V2BoardEntity(
    @PrimaryKey(autoGenerate = true) val boardKey: Long = 0,
    val source: String,
    val sourceBoardId: String,
    val canonicalName: String,
    val lastFetchedAt: Long? = null,
    val lastFavoriteRefreshedAt: Long? = null,
)
