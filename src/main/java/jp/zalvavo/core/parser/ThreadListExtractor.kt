/*
 * Contract for turning a thread-list page's URL and HTML into extracted threads.
 */
package jp.zalvavo.core.parser

interface ThreadListExtractor {
    fun extract(
        url: String,
        html: String,
    ): List<ExtractedThread>
}
