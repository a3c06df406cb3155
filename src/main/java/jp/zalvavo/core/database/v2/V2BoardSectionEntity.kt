/*
 * Room table of sections that group boards within an area, each with a catalog generation and
 * position.
 */
package jp.zalvavo.core.database.v2

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Within an area, each source category id appears once, and each sort position is unique per
 * catalog generation, so reordering within one generation must avoid momentary clashes.
 */
@Entity(
    tableName = "v2_board_sections",
    indices = [
        Index(value = ["areaKey", "sourceCategoryId"], unique = true),
        Index(value = ["areaKey", "catalogGeneration", "sortOrder"], unique = true),
    ],
    foreignKeys = [
        ForeignKey(
            entity = V2AreaEntity::class,
            parentColumns = ["areaKey"],
            childColumns = ["areaKey"],
            onDelete = ForeignKey.CASCADE,
        ),
    ],
)
/**
 * Deleting an area cascades here, and from here on to placements.
 */
data class V2BoardSectionEntity(
    @PrimaryKey val sectionKey: Long = 0,
    val areaKey: Long,
    val sourceCategoryId: String,
    val name: String,
    val sourceUrl: String? = null,
    val sortOrder: Int,
    val catalogGeneration: Long,
    val lastFetchedAt: Long? = null,
)
