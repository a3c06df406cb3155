/*
 * Room table row marking a board as a favorite, with the route to open it through and when it was
 * added.
 */
package jp.zalvavo.core.database.v2

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Both foreign keys cascade, so deleting the board or its preferred route row also deletes this
 * favorite; the extra index serves lookups from the route side.
 */
@Entity(
    tableName = "v2_favorite_boards",
    foreignKeys = [
        ForeignKey(
            entity = V2BoardEntity::class,
            parentColumns = ["boardKey"],
            childColumns = ["boardKey"],
            onDelete = ForeignKey.Companion.CASCADE
        ),
        ForeignKey(
            entity = V2BoardRouteEntity::class,
            parentColumns = ["boardRouteKey"],
            childColumns = ["preferredBoardRouteKey"],
            onDelete = ForeignKey.Companion.CASCADE
        )
    ],
    indices = [Index("preferredBoardRouteKey")]
)
/**
 * Because boardKey is the primary key, a board has at most one favorite row.
 */
data class V2FavoriteBoardEntity(
    @PrimaryKey
    val boardKey: Long,
    val preferredBoardRouteKey: Long,
    val addedAt: Long
)
