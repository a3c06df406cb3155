/*
 * Immutable record of one legacy keyword, with enabled and deleted flags and timestamps.
 */
package jp.zalvavo.core.database.v2.bootstrap

data class LegacyNgKeyword(
    val keywordId: Long,
    val keyword: String,
    val enabled: Boolean,
    val deleted: Boolean,
    val createdAt: Long,
    val updatedAt: Long,
)
