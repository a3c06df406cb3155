/*
 * Room entity for the threads table, one row per threadId, with an index on boardId so per-board
 * queries need not scan every row. Only the id, board, title and source URL are required. Every
 * other column has a default: null for nullable ones, "active" for storageTier and 0 for
 * ngEvaluatedVersion.
 */
package jp.zalvavo.core.database

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * スレッドテーブル
 *
 * スレッド一覧と本文ページの共通項目をキャッシュする。
 */
@Entity(
    tableName = "threads",
    indices = [Index("boardId")]
)
/**
 * As a data class, equality compares every column, and copy() can change one field while keeping
 * the rest.
 */
data class ThreadEntity(
    @PrimaryKey
    val threadId: String,

    val boardId: String,
    val title: String,
    val sourceUrl: String,

    // スレッド一覧ページ由来の情報
    val threadListPage: Int? = null,
    val threadListOrder: Int? = null,
    val createdAtRaw: String? = null,
    val lastUpdatedAtRaw: String? = null,
    val lastResponseNo: Int? = null,
    val totalResponses: Int? = null,
    val viewCount: Int? = null,

    // 取得履歴
    val lastFetchedAt: Long? = null,
    val lastUpdatedAt: Long? = null,

    // スレッド移動リンク
    val previousThreadId: String? = null,
    val previousThreadTitle: String? = null,
    val previousThreadUrl: String? = null,
    val nextThreadId: String? = null,
    val nextThreadTitle: String? = null,
    val nextThreadUrl: String? = null,

    // 連続スレ管理情報
    val seriesKey: String? = null,

    // スレッド単位のお気に入り
    val isFavorite: Boolean = false,
    val favoriteAddedAt: Long? = null,

    // 保存スレッド管理
    val storageTier: String = "active",
    val ngEvaluatedVersion: Long = 0L
)
