/*
 * Maps board_categories, whose rows are keyed by area and category together.
 */
package jp.zalvavo.core.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index

@Entity(
    tableName = "board_categories",
    primaryKeys = ["area_id", "category_id"],
    indices = [
        Index(value = ["area_id", "sort_order"]),
    ],
)
data class BoardCategoryEntity(
    @ColumnInfo(name = "area_id")
    val areaId: String,
    @ColumnInfo(name = "category_id")
    val categoryId: String,
    val name: String,
    @ColumnInfo(name = "source_url")
    val sourceUrl: String? = null,
    @ColumnInfo(name = "sort_order")
    val sortOrder: Int,
    @ColumnInfo(name = "last_fetched_at")
    val lastFetchedAt: Long? = null,
)
