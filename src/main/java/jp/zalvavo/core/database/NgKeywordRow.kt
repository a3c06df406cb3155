package jp.zalvavo.core.database

/**
 * 一覧表示・Flow購読用の row（DB読み出し結果）。
 */
data class NgKeywordRow(
    val keywordId: Long,
    val keyword: String,
    val enabled: Boolean,
    val deleted: Boolean,
    val createdAt: Long,
    val updatedAt: Long,
)
