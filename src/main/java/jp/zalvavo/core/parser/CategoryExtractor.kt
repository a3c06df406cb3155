/*
 * Contract turning a page's HTML into categories of the given area.
 */
package jp.zalvavo.core.parser

interface CategoryExtractor {
    fun extract(
        areaId: String,
        url: String,
        html: String,
    ): List<ExtractedCategory>
}
