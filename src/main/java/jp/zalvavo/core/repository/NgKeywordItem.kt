/*
 * Immutable keyword entry: id, text, enabled flag, match type, nullable error.
 */
package jp.zalvavo.core.repository

data class NgKeywordItem(
    val keywordId: Long,
    val keyword: String,
    val enabled: Boolean,
    val matchType: String,
    val regexError: String?
)
