/*
 * Turns a category page's HTML into one ordered list of boards. A first pass over every .ctg_box
 * records the box titles each category id appears under, so ids shared by differently titled boxes
 * can get distinct keys. A second pass walks the unskipped div.ctg_box elements in document order,
 * derives a row key and section id per box, and maps each menu link to an ExtractedBoard.
 * Positions are assigned only at the end, from the final list order.
 */
package jp.zalvavo.core.parser

import org.jsoup.Jsoup

class RuleBasedBoardExtractor : BoardExtractor {
    override fun extract(areaId: String, url: String, html: String): List<ExtractedBoard> {
        val doc = Jsoup.parse(html, url)
        val boards = mutableListOf<ExtractedBoard>()
        // A page counts as overseas whenever its url yields a country id.
        val isOverseas = ParserHtmlSupport.extractCountryId(url) != null

        // This pass runs before skipped boxes are filtered out, so their titles also count toward
        // shared-id detection.
        val categoryRows = doc.select(".ctg_box").flatMap { box ->
            val boxTitle = extractBoxTitle(box)
            box.select("a[href*=/ctgid=]").mapNotNull { link ->
                val normalized = ParserHtmlSupport.normalizeUrl(url, link.attr("href"))
                ParserHtmlSupport.extractCategoryId(normalized)?.let { it to boxTitle }
            }
        }
        // Blank titles become null and are ignored below, so id 5 under "A" and "B" is shared, but
        // under "A" and an untitled box it is not.
        val categoryTitles = categoryRows
            .groupBy({ it.first }, { it.second?.takeIf(String::isNotBlank) })
        // Category ids that appear under boxes with different titles get title-qualified keys
        val sharedCategoryIds = categoryTitles
            .filterValues { it.filterNotNull().distinct().size > 1 }
            .keys
        val boxes = doc.select("div.ctg_box")
            .filterNot { shouldSkipBox(it) }
        for ((boxIndex, box) in boxes.withIndex()) {
            val boxTitle = extractBoxTitle(box)
            // The first link with a parseable category id is the box's root; boxes without one are
            // dropped at the continue below.
            val rootCategoryId = box.select("a[href*=/ctgid=]")
                .firstNotNullOfOrNull { link -> ParserHtmlSupport.extractCategoryId(ParserHtmlSupport.normalizeUrl(url, link.attr("href"))) }
            val rowCategoryId = if (rootCategoryId == null) null else buildCategoryKey(rootCategoryId, boxTitle, sharedCategoryIds)
            val sectionId = if (rootCategoryId == null) {
                rowCategoryId
            } else {
                // boxIndex counts only unskipped boxes, so skipping a box shifts the overseas
                // section ids of later boxes.
                if (isOverseas) ParserHtmlSupport.overseasSectionId(boxIndex, rootCategoryId) else rowCategoryId
            }
            if (rowCategoryId == null) continue

            val rowBoards = box.select("a.ctg_menu_list_link[href*=/ctgid=]")
                .mapNotNull { a ->
                    val normalized = ParserHtmlSupport.normalizeUrl(url, a.attr("href"))
                    val boardKey = ParserHtmlSupport.extractBoardKey(normalized) ?: return@mapNotNull null
                    val boardCategoryId = ParserHtmlSupport.extractCategoryId(normalized) ?: return@mapNotNull null
                    // Overseas boards are keyed by their own link's category, while domestic
                    // boards share the box's row key.
                    val boardSectionId = if (isOverseas) buildCategoryKey(boardCategoryId, boxTitle, sharedCategoryIds) else rowCategoryId
                    // The title span's text is preferred, with the whole link text as fallback;
                    // blank results are dropped.
                    val title = a.selectFirst(".ctg_menu_list_title")?.text()?.trim() ?: a.text().trim()
                    if (title.isBlank()) return@mapNotNull null
                    ExtractedBoard(
                        boardId = boardKey,
                        areaId = areaId,
                        categoryId = boardSectionId,
                        name = title,
                        sourceUrl = ParserHtmlSupport.normalizeBoardUrl(normalized),
                        sortOrder = 0,
                        sectionId = sectionId ?: rowCategoryId,
                        sourceCategoryId = boardCategoryId,
                    )
                }
            boards += rowBoards
        }

        // Positions run across all boxes, e.g. three boards then two give 0 to 4.
        return boards.mapIndexed { index, b -> b.copy(sortOrder = index) }
    }

    /**
     * Only a direct child marked as the title area is read, and a blank title gives null.
     */
    private fun extractBoxTitle(box: org.jsoup.nodes.Element): String? {
        return box.children()
            .firstOrNull { it.hasClass("ctg_title") || it.id() == "landscape_area_name" }
            ?.selectFirst(".ctgTitle")
            ?.text()
            ?.trim()
            ?.takeIf { it.isNotBlank() }
    }

    private fun shouldSkipBox(box: org.jsoup.nodes.Element): Boolean {
        val boxTitle = extractBoxTitle(box)
        return boxTitle in skippedTitles || box.id() == SKIP_CATEGORY_ID
    }

    private fun buildCategoryKey(rawCategoryId: String, boxTitle: String?, sharedCategoryIds: Set<String>): String {
        if (rawCategoryId !in sharedCategoryIds || boxTitle.isNullOrBlank()) return rawCategoryId
        // For example, shared id "12" under box "Foo" becomes "12::Foo"; unshared or untitled ids
        // stay raw.
        return "${rawCategoryId}::${boxTitle.trim()}"
    }

    companion object {
        private const val SKIP_CATEGORY_ID = "landscape_area_ctg"
        private val skippedTitles = setOf("全部から検索", "最新", "ピックアップ", "2026 春のセンバツ")
    }
}
