/*
 * Maps the areas table, with one row per area keyed by areaId and an index on last_fetched_at.
 */
package jp.zalvavo.core.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = "areas",
    indices = [
        Index("last_fetched_at"),
    ],
)
data class AreaEntity(
    @PrimaryKey
    @ColumnInfo(name = "area_id")
    val areaId: String,
    val name: String,
    @ColumnInfo(name = "source_url")
    val sourceUrl: String,
    @ColumnInfo(name = "sort_order")
    val sortOrder: Int,
    @ColumnInfo(name = "last_fetched_at")
    val lastFetchedAt: Long? = null,
)
