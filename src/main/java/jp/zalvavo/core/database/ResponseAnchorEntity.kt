/*
 * A Room entity for the res_anchors table, holding one row per anchor text linking a source
 * response to a target response.
 */
package jp.zalvavo.core.database

import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * The composite key allows each source and target pair only once per thread.
 */
@Entity(
    tableName = "res_anchors",
    primaryKeys = ["thread_id", "source_response_no", "target_response_no"],
)
data class ResponseAnchorEntity(
    @ColumnInfo(name = "thread_id") val threadId: String,
    @ColumnInfo(name = "source_response_no") val sourceResponseNo: Int,
    @ColumnInfo(name = "target_response_no") val targetResponseNo: Int,
    @ColumnInfo(name = "anchor_text") val anchorText: String,
)
