/*
 * Extracts responses from a page's HTML; the Document overload ignores the parsed tree and calls
 * the two-argument form unless overridden.
 */
package jp.zalvavo.core.parser

import org.jsoup.nodes.Document

interface ResponseExtractor {
    fun extract(url: String, html: String): List<ExtractedResponse>
    fun extract(url: String, html: String, document: Document): List<ExtractedResponse> = extract(url, html)
}
