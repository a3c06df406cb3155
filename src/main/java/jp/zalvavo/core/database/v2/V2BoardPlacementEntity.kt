/*
 * Room table placing a board route inside a board section, with the name and order to show it;
 * each section and route pair appears at most once.
 */
package jp.zalvavo.core.database.v2

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * Deleting a section or route cascades to its placements, but the area key has no delete action,
 * so removing an area does not clear its placements here.
 */
@Entity(
    tableName = "v2_board_placements",
    primaryKeys = ["sectionKey", "boardRouteKey"],
    foreignKeys = [
        ForeignKey(
            entity = V2BoardSectionEntity::class,
            parentColumns = ["sectionKey"],
            childColumns = ["sectionKey"],
            onDelete = ForeignKey.CASCADE,
        ),
        ForeignKey(
            entity = V2BoardRouteEntity::class,
            parentColumns = ["boardRouteKey"],
            childColumns = ["boardRouteKey"],
            onDelete = ForeignKey.CASCADE,
        ),
        ForeignKey(
            entity = V2AreaEntity::class,
            parentColumns = ["areaKey"],
            childColumns = ["areaKey"],
        ),
    ],
    indices = [Index("areaKey"), Index("boardRouteKey")],
)
/**
 * sortOrder has no unique index, so two placements in one section may share a position.
 */
data class V2BoardPlacementEntity(
    val sectionKey: Long,
    val boardRouteKey: Long,
    val areaKey: Long,
    val displayName: String,
    val sortOrder: Int,
)
