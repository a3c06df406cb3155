/*
 * Holds one parsed thread; list position, counts and the raw last-update text default to null when
 * unknown.
 */
package jp.zalvavo.core.parser

data class ExtractedThread(
    val threadId: String,
    val boardId: String?,
    val title: String,
    val sourceUrl: String,
    val threadListOrder: Int? = null,
    val totalResponses: Int? = null,
    val viewCount: Int? = null,
    val lastUpdatedAtRaw: String? = null
)
