/*
 * Classifies a page by URL substrings first, falling back to its parsed HTML when no URL rule
 * matches.
 */
package jp.zalvavo.core.parser

import org.jsoup.Jsoup
import org.jsoup.nodes.Document

class RuleBasedPageClassifier : PageClassifier {
    override fun classify(url: String, html: String): PageType {
        val normalizedUrl = url.lowercase()
        val document = Jsoup.parse(html)
        val text = document.text()

        // The first match wins, so "thr_res_show" must precede "thr_res", which it contains;
        // otherwise ".../thr_res_show/..." would become THREAD_DETAIL.
        return when {
            "thr_res_show" in normalizedUrl -> PageType.SINGLE_RESPONSE
            "thr_res" in normalizedUrl -> PageType.THREAD_DETAIL
            "thr_tl" in normalizedUrl -> PageType.THREAD_LIST
            normalizedUrl.removeSuffix("/") == "https://bakusai.com" -> PageType.AREA
            "areatop" in normalizedUrl -> PageType.AREA
            "areamenu" in normalizedUrl -> PageType.BOARD_LIST
            // Content checks run only after every URL rule fails, so board links outrank category
            // markers.
            hasBoardLinks(document) -> PageType.BOARD_LIST
            hasCategoryBoxes(document) || "カテゴリ" in text || "category" in text.lowercase() -> PageType.CATEGORY
            else -> PageType.UNKNOWN
        }
    }

    /**
     * Matches any href containing "bid" anywhere.
     */
    private fun hasBoardLinks(document: Document): Boolean = document.select("a[href*=bid]").isNotEmpty()

    private fun hasCategoryBoxes(document: Document): Boolean = document.select(".ctg_box, .ctg_title, .ctgTitle").isNotEmpty()
}
