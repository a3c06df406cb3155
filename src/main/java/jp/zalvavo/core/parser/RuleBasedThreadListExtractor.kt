/*
 * Turns a thread-list page into threads by trying three layouts in order. The first is list items
 * in #thrListInner that carry a thread link plus content or number markup. The second is
 * image-style entries with a titled link. The last is any thread link in #thrListInner, grouped by
 * its enclosing item. The first layout that matches any element decides the result, and each
 * element's index becomes its sortOrder. Elements whose link has no thread id, or whose title ends
 * up blank, are dropped.
 */
package jp.zalvavo.core.parser

import org.jsoup.Jsoup
import org.jsoup.nodes.Element

class RuleBasedThreadListExtractor : ThreadListExtractor {
    override fun extract(
        url: String,
        html: String,
    ): List<ExtractedThread> {
        val document = Jsoup.parse(html, url)

        val recentThreads =
            document
                .select("#thrListInner li[data-tid], #thrListInner > ul > li, .thr_list_container #thrListInner > ul > li")
                .filter { element ->
                    element.selectFirst("a[href*=thr_res][href*=tid=]") != null &&
                        (
                            element.selectFirst(".thrListContent") != null ||
                                element.selectFirst(".thrNumber") != null
                        )
                }
        // sortOrder is the index among matched elements, so dropped entries leave gaps in the
        // order, such as 0 then 2.
        if (recentThreads.isNotEmpty()) {
            return recentThreads.mapIndexedNotNull { index, thread ->
                toExtractedThread(thread, baseUrl = url, sortOrder = index)
            }
        }

        val abysseThreads =
            document
                .select("#imgThreadList .img_thlist, .thr_list.rankShow .img_thlist")
                .filter { element ->
                    element.selectFirst(".thr_title a[href*=thr_res][href*=tid=]") != null
                }
        if (abysseThreads.isNotEmpty()) {
            return abysseThreads.mapIndexedNotNull { index, thread ->
                toExtractedThread(thread, baseUrl = url, sortOrder = index)
            }
        }

        // distinct() keeps one element when several anchors share the same item, so a thread is
        // not emitted twice.
        return document
            .select("#thrListInner a[href*=thr_res][href*=tid=]")
            .mapNotNull { anchor ->
                anchor.closest("li[data-tid]") ?: anchor.parent()
            }.distinct()
            .mapIndexedNotNull { index, element ->
                toExtractedThread(element, baseUrl = url, sortOrder = index)
            }
    }

    private fun toExtractedThread(
        thread: Element,
        baseUrl: String,
        sortOrder: Int,
    ): ExtractedThread? {
        // The link inside .thr_title is preferred over any other thread link in the element.
        val anchor =
            thread.selectFirst(".thr_title a[href*=thr_res][href*=tid=]")
                ?: thread.selectFirst("a[href*=thr_res][href*=tid=]")
                ?: return null
        val threadUrl = ParserHtmlSupport.normalizeUrl(baseUrl, anchor.attr("href"))
        val threadId = ParserHtmlSupport.extractThreadId(threadUrl) ?: return null
        val boardId = ParserHtmlSupport.extractBoardId(threadUrl)
        // The title falls back from a heading inside the link, to the link's own text, to its full
        // text, and then to its title attribute. If all of these are blank, the result is an empty
        // string and the thread is dropped.
        val rawTitle =
            anchor
                .selectFirst("h1, h2, h3, .seottl_h2, .ttl, .title")
                ?.text()
                ?.trim()
                ?.takeIf(String::isNotBlank)
                ?: anchor.ownText().trim().takeIf(String::isNotBlank)
                ?: anchor.text().trim().takeIf(String::isNotBlank)
                ?: anchor.attr("title").trim().takeIf(String::isNotBlank)
                ?: ""
        // Cuts off any count label appended to the title, keeping only the text before it.
        val title =
            rawTitle
                .substringBefore("コメント数")
                .substringBefore("アクセス数")
                .trim()
        if (title.isBlank()) {
            return null
        }

        val listContent = thread.selectFirst(".thrListContent")
        val counterArea = thread.selectFirst(".chart_count_area")
        val legacyStatBlock = counterArea?.parent()
        // Counters and the update text are read from the content block first, then from the parent
        // of the access counter, then from .thr_title or the whole element.
        val meta =
            when {
                listContent != null -> listContent
                legacyStatBlock != null -> legacyStatBlock
                else -> thread.selectFirst(".thr_title") ?: thread
            }
        // The update text is the first child of the content block, else the stat block's own text,
        // else the first non-blank line of meta's own text; it is null if none of these exist.
        val boardRecent =
            listContent
                ?.children()
                ?.firstOrNull()
                ?.text()
                ?.trim()
                ?.takeIf(String::isNotBlank)
                ?: legacyStatBlock
                    ?.ownText()
                    ?.trim()
                    ?.takeIf(String::isNotBlank)
                ?: meta
                    .ownText()
                    .lineSequence()
                    .map { it.trim() }
                    .firstOrNull { it.isNotBlank() }
        // Each counter is the last span of its area, passed to parseCount; a missing area passes
        // null.
        val accessCount = ParserHtmlSupport.parseCount(meta.selectFirst(".chart_count_area > span:last-child")?.text())
        val responseCount = ParserHtmlSupport.parseCount(meta.selectFirst(".comment_count_area > span:last-child")?.text())

        return ExtractedThread(
            threadId = threadId,
            boardId = boardId,
            title = title,
            sourceUrl = ParserHtmlSupport.normalizeThreadUrl(threadUrl),
            threadListOrder = sortOrder,
            totalResponses = responseCount,
            viewCount = accessCount,
            lastUpdatedAtRaw = boardRecent,
        )
    }
}
