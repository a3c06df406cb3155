/*
 * Room entity for one stored response, keyed by thread id plus response number, holding raw and
 * normalized body text and an integer hiddenByNg bit field that ThreadDao sets and clears.
 */
package jp.zalvavo.core.database

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * Deleting a threads row cascades to its responses.
 */
@Entity(
    tableName = "responses",
    primaryKeys = ["threadId", "responseNo"],
    foreignKeys = [
        ForeignKey(
            entity = ThreadEntity::class,
            parentColumns = ["threadId"],
            childColumns = ["threadId"],
            onDelete = ForeignKey.CASCADE,
        )
    ],
    indices = [
        Index("threadId"),
        Index(value = ["threadId", "responseNo"], unique = true),
    ]
)
data class ResponseEntity(
    val threadId: String,
    val responseNo: Int,
    val author: String? = null,
    val postedAtRaw: String? = null,
    val bodyRaw: String,
    val bodyNormalized: String,
    val isDeleted: Boolean = false,
    val sourcePage: Int? = null,
    val hiddenByNg: Int = 0,
)
