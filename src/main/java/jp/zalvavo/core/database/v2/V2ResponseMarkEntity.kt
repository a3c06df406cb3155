/*
 * Each row is one response's color mark; the composite primary key allows at most one mark per
 * thread_key and response_no pair.
 */
package jp.zalvavo.core.database.v2

import androidx.room.ColumnInfo
import androidx.room.Entity

@Entity(tableName = "response_marks", primaryKeys = ["thread_key", "response_no"])
data class V2ResponseMarkEntity(
    @ColumnInfo(name = "thread_key") val threadKey: Long,
    @ColumnInfo(name = "response_no") val responseNo: Int,
    @ColumnInfo(name = "color_token") val colorToken: String,
    @ColumnInfo(name = "updated_at") val updatedAt: Long,
)
