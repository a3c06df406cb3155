/*
 * Contract turning a page URL and its HTML into extracted areas.
 */
package jp.zalvavo.core.parser

interface AreaExtractor {
    fun extract(
        url: String,
        html: String,
    ): List<ExtractedArea>
}
