/*
 * Contract turning a page's HTML into boards of the given area.
 */
package jp.zalvavo.core.parser

interface BoardExtractor {
    fun extract(
        areaId: String,
        url: String,
        html: String,
    ): List<ExtractedBoard>
}
