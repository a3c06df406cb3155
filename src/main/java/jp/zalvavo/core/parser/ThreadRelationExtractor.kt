/*
 * Contract returning the previous and next thread ids from a page; each may be null.
 */
package jp.zalvavo.core.parser

interface ThreadRelationExtractor {
    fun extractPreviousThreadId(
        url: String,
        html: String,
    ): String?

    fun extractNextThreadId(
        url: String,
        html: String,
    ): String?
}
