package jp.zalvavo.core.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * `ng_settings` テーブルのエンティティ。単一行（setting_id=1）。
 */
@Entity(tableName = "ng_settings")
data class NgSettingsEntity(
    @PrimaryKey
    @ColumnInfo(name = "setting_id")
    val settingId: Int = 1,
    @ColumnInfo(name = "current_ng_version")
    val currentNgVersion: Long = 0L,
    @ColumnInfo(name = "updated_at")
    val updatedAt: Long = 0L,
)
