/*
 * Keyed by threadId, so a thread holds at most one row; lastOpenedAt is indexed for ordering by
 * open time.
 */
package jp.zalvavo.core.database

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * スレッド閲覧履歴
 *
 * 開いたスレッドの threadId と最終閲覧日時を保持する。
 */
@Entity(
    tableName = "thread_history",
    indices = [Index("lastOpenedAt")]
)
data class ThreadHistoryEntity(
    @PrimaryKey
    val threadId: String,

    val lastOpenedAt: Long
)
