/*
 * Finds the previous and next threads linked from a thread page. A pager with previous/next links
 * is used outright; otherwise, links in the thread header are scanned and classified by nearby
 * label text. Each href is resolved against the page URL and normalized, then returned with its
 * thread id and text title. A side with no match stays null.
 */
package jp.zalvavo.core.parser

import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import org.jsoup.nodes.Element

class RuleBasedThreadRelationExtractor {
    fun extract(
        url: String,
        html: String,
    ): ExtractedThreadRelation {
        val document = Jsoup.parse(html, url)
        return extract(url, document)
    }

    fun extract(
        url: String,
        document: Document,
    ): ExtractedThreadRelation {
        val previousAnchor = document.selectFirst("#thr_pager .sre_mae a[href*=thr_res][href*=tid=]")
        val nextAnchor = document.selectFirst("#thr_pager .sre_tsugi a[href*=thr_res][href*=tid=]")
        // If the pager has either link, the header is not scanned, even for the side that is
        // missing.
        if (previousAnchor != null || nextAnchor != null) {
            return ExtractedThreadRelation(
                previousThreadId = previousAnchor?.let { anchor -> threadId(anchor, url) },
                previousThreadTitle = previousAnchor?.let(::relationTitle),
                previousThreadUrl = previousAnchor?.let { anchor -> relationUrl(anchor, url) },
                nextThreadId = nextAnchor?.let { anchor -> threadId(anchor, url) },
                nextThreadTitle = nextAnchor?.let(::relationTitle),
                nextThreadUrl = nextAnchor?.let { anchor -> relationUrl(anchor, url) },
            )
        }

        var previousThreadId: String? = null
        var previousThreadTitle: String? = null
        var previousThreadUrl: String? = null
        var nextThreadId: String? = null
        var nextThreadTitle: String? = null
        var nextThreadUrl: String? = null

        document
            .select(
                "#thr_top a[href*=thr_res][href*=tid=], dl.thr_top a[href*=thr_res][href*=tid=], .restitle_sticky a[href*=thr_res][href*=tid=]",
            ).forEach { anchor ->
                val target = relationUrl(anchor, url)
                val targetThreadId = threadId(anchor, url)
                // Links without a thread id, or pointing at the current thread, are skipped so
                // that self-links in the header are ignored.
                if (targetThreadId == null || targetThreadId == ParserHtmlSupport.extractThreadId(url)) {
                    return@forEach
                }
                val context = buildContext(anchor)
                // Each side keeps only its first labeled link. A context containing both labels
                // fills previous first, and a later such link can then fill next.
                when {
                    previousThreadUrl == null && context.contains("前スレ") -> {
                        previousThreadId = targetThreadId
                        previousThreadTitle = relationTitle(anchor)
                        previousThreadUrl = target
                    }

                    nextThreadUrl == null && context.contains("次スレ") -> {
                        nextThreadId = targetThreadId
                        nextThreadTitle = relationTitle(anchor)
                        nextThreadUrl = target
                    }
                }
            }

        return ExtractedThreadRelation(
            previousThreadId = previousThreadId,
            previousThreadTitle = previousThreadTitle,
            previousThreadUrl = previousThreadUrl,
            nextThreadId = nextThreadId,
            nextThreadTitle = nextThreadTitle,
            nextThreadUrl = nextThreadUrl,
        )
    }

    /**
     * The context joins the preceding sibling's HTML, the parent's text and the grandparent's
     * text, with whitespace collapsed, so a label beside or around the link is found.
     */
    private fun buildContext(anchor: Element): String =
        (
            listOf(
                anchor.previousSibling()?.outerHtml().orEmpty(),
                anchor.parent()?.text().orEmpty(),
                anchor.parent()?.parent()?.text().orEmpty(),
            ).joinToString(" ")
        ).replace(Regex("\\s+"), " ")

    private fun relationUrl(anchor: Element, baseUrl: String): String =
        ParserHtmlSupport.normalizeThreadUrl(
            ParserHtmlSupport.normalizeUrl(baseUrl, anchor.attr("href")),
        )

    /**
     * The id is taken from the normalized URL, so relative hrefs are resolved before extraction.
     */
    private fun threadId(anchor: Element, baseUrl: String): String? =
        ParserHtmlSupport.extractThreadId(relationUrl(anchor, baseUrl))

    /**
     * Blank link text gives null rather than an empty title.
     */
    private fun relationTitle(anchor: Element): String? =
        anchor
            .text()
            .trim()
            .replace(Regex("\\s+"), " ")
            .takeIf(String::isNotBlank)
}
