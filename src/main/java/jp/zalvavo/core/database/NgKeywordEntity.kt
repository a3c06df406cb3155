package jp.zalvavo.core.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * `ng_keywords` テーブルのエンティティ。除外キーワード本体。
 */
@Entity(tableName = "ng_keywords")
data class NgKeywordEntity(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "keyword_id")
    val keywordId: Long = 0L,
    val keyword: String,
    val enabled: Boolean = true,
    val deleted: Boolean = false,
    @ColumnInfo(name = "created_at")
    val createdAt: Long,
    @ColumnInfo(name = "updated_at")
    val updatedAt: Long,
)
