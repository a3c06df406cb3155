package jp.zalvavo.core.database.v2

import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * スレッド内のレスからレスへのアンカー参照 (参照元レス番号 → 参照先レス番号) を保持する行。
 */
@Entity(tableName = "response_anchors", primaryKeys = ["thread_key", "source_response_no", "target_response_no"])
data class V2ResponseAnchorEntity(
  @ColumnInfo(name = "thread_key") val threadKey: Long,
  @ColumnInfo(name = "source_response_no") val sourceResponseNo: Int,
  @ColumnInfo(name = "target_response_no") val targetResponseNo: Int,
  @ColumnInfo(name = "anchor_text") val anchorText: String,
)
