/*
 * Reads paging details from a page's URL and HTML into PagerInfo.
 */
package jp.zalvavo.core.parser

interface PagerExtractor {
    fun extract(url: String, html: String): PagerInfo
}
