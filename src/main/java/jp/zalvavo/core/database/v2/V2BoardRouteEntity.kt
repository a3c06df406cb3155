/*
 * Room table of routes that reach a board through an area, recording source category, URL,
 * availability and seen or fetched times.
 */
package jp.zalvavo.core.database.v2

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * At most one route per board and area; deleting a board removes its routes, while areas get no
 * cascade.
 */
@Entity(
    tableName = "v2_board_routes",
    indices = [
        Index(value = ["boardKey", "areaKey"], unique = true),
        Index("areaKey"),
    ],
    foreignKeys = [
        ForeignKey(
            entity = V2BoardEntity::class,
            parentColumns = ["boardKey"],
            childColumns = ["boardKey"],
            onDelete = ForeignKey.CASCADE,
        ),
        ForeignKey(
            entity = V2AreaEntity::class,
            parentColumns = ["areaKey"],
            childColumns = ["areaKey"],
        ),
    ],
)
data class V2BoardRouteEntity(
    @PrimaryKey val boardRouteKey: Long = 0,
    val boardKey: Long,
    val areaKey: Long,
    val sourceCategoryId: String,
    val sourceUrl: String,
    val isAvailable: Boolean = true,
    val lastSeenAt: Long,
    val lastFetchedAt: Long? = null,
)
