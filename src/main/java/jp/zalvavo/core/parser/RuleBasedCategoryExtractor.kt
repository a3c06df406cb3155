/*
 * Turns the ".ctg_box" blocks of a parsed HTML page into a list of ExtractedCategory values for
 * one area. extract drops boxes with a generic title or the landscape id, then takes one of two
 * paths. If the URL yields a country id, each box becomes its own category. Otherwise the first
 * category link in each box is paired with the box title, and boxes with the same key are merged
 * into one category. Helpers read box titles, build keys that split shared ids by title, and score
 * candidate names so the most specific one wins.
 */
package jp.zalvavo.core.parser

import org.jsoup.Jsoup
import org.jsoup.nodes.Element

class RuleBasedCategoryExtractor : CategoryExtractor {
    override fun extract(areaId: String, url: String, html: String): List<ExtractedCategory> {
        val document = Jsoup.parse(html, url)
        val categoryBoxes = document.select(".ctg_box")
            .filterNot { box -> shouldSkipBox(box) }

        // 国IDを含むページの場合: ボックスごとに1カテゴリ
        val countryId = ParserHtmlSupport.extractCountryId(url)
        // In the country path, sortOrder is the box's index among kept boxes, so a box without a
        // category link leaves a gap in the numbering.
        if (countryId != null) {
            return categoryBoxes.mapIndexedNotNull { index, box ->
                val categoryId = box
                    .select("a[href*=/ctgid=]")
                    .firstNotNullOfOrNull { link ->
                        ParserHtmlSupport.extractCategoryId(
                            ParserHtmlSupport.normalizeUrl(url, link.attr("href")),
                        )
                    } ?: return@mapIndexedNotNull null
                // Falls back to a placeholder built from the id when the box has no usable title.
                val categoryName = extractBoxTitle(box) ?: "カテゴリ $categoryId"
                ExtractedCategory(
                    categoryId = categoryId,
                    areaId = areaId,
                    name = categoryName,
                    null,
                    sortOrder = index,
                    ParserHtmlSupport.overseasSectionId(index, categoryId),
                    sourceCategoryId = categoryId,
                )
            }
        }

        // 複数のボックスタイトルで共有されるカテゴリIDを求めるため、除外対象も含めた全ボックスを走査する
        val links = document.select(".ctg_box")
            .flatMap { box ->
                val boxTitle = extractBoxTitle(box)
                box.select("a[href*=/ctgid=]").mapNotNull { link ->
                    val categoryId = ParserHtmlSupport.extractCategoryId(
                        ParserHtmlSupport.normalizeUrl(url, link.attr("href")),
                    ) ?: return@mapNotNull null
                    categoryId to boxTitle
                }
            }
        // An id counts as shared only when its links appear under two or more distinct non-blank
        // titles. For example, "12" under "野球" and "サッカー" is shared. "12" under "野球" twice, or
        // under "野球" and an untitled box, is not.
        val sharedCategoryIds = links
            .groupBy { it.first }
            .mapValues { entry -> entry.value.map { it.second?.takeIf(String::isNotBlank) }.distinct() }
            .filterValues { group -> group.filterNotNull().distinct().size > 1 }
            .keys

        return categoryBoxes
            .mapNotNull { box ->
                val boxTitle = extractBoxTitle(box)
                // ボックス内で最初にカテゴリIDを持つリンクのみを使う
                val link = box
                    .select("a[href*=/ctgid=]")
                    .firstOrNull { link ->
                        ParserHtmlSupport.extractCategoryId(
                            ParserHtmlSupport.normalizeUrl(url, link.attr("href")),
                        ) != null
                    } ?: return@mapNotNull null
                // The id is computed again here because firstOrNull returns the link, not its id.
                val categoryId = ParserHtmlSupport.extractCategoryId(
                    ParserHtmlSupport.normalizeUrl(url, link.attr("href")),
                ) ?: return@mapNotNull null
                // For a shared id, the key becomes "12::野球", so each titled box yields its own
                // category. sourceCategoryId later strips the suffix back to "12".
                val categoryKey = buildCategoryKey(categoryId, boxTitle, sharedCategoryIds)
                // When the box has no title, the name is taken from the nearest titled ancestor of
                // the link.
                val categoryName = boxTitle ?: inferCategoryNameFromContainer(link)
                categoryKey to (categoryName?.takeIf(String::isNotBlank) ?: "カテゴリ $categoryKey")
            }
            .withIndex()
            .groupBy(
                keySelector = { indexedValue -> indexedValue.value.first },
                valueTransform = { indexedValue ->
                    CategoryNameCandidate(
                        name = indexedValue.value.second,
                        sortOrder = indexedValue.index,
                    )
                },
            )
            .map { (categoryId, entries) ->
                val candidates = entries
                    .groupBy(CategoryNameCandidate::name)
                    .map { (name, grouped) ->
                        CategoryNameCandidate(
                            name = name,
                            sortOrder = grouped.minOf(CategoryNameCandidate::sortOrder),
                            occurrences = grouped.size,
                        )
                    }
                // Candidates are ranked by nameScore, then by occurrences, then by the earliest
                // position. Position is negated so that a lower index wins under max. For example,
                // "カテゴリ 12" scores 0 and "野球" scores 2, so "野球" is chosen.
                val candidate = candidates
                    .maxWithOrNull(
                        compareBy<CategoryNameCandidate>(::nameScore)
                            .thenBy(CategoryNameCandidate::occurrences)
                            .thenBy { -it.sortOrder },
                    )
                    ?: CategoryNameCandidate("カテゴリ $categoryId", 0)

                // sortOrder is the earliest index among the merged entries. Indices count only
                // boxes that produced a category link.
                ExtractedCategory(
                    categoryId = categoryId,
                    areaId = areaId,
                    name = candidate.name,
                    null,
                    sortOrder = entries.minOf(CategoryNameCandidate::sortOrder),
                    sourceCategoryId = categoryId.substringBefore("::"),
                )
            }
            .sortedBy(ExtractedCategory::sortOrder)
    }

    /**
     * Walks ancestors from the nearest outward and returns the first title found.
     */
    private fun inferCategoryNameFromContainer(link: Element): String? {
        for (parent in link.parents()) {
            val boxTitle = extractBoxTitle(parent)
            if (boxTitle != null) return boxTitle
        }
        return null
    }

    /**
     * Only direct children with class "ctg_title" or id "landscape_area_name" are treated as the
     * title container. Blank or missing ".ctgTitle" text gives null.
     */
    private fun extractBoxTitle(box: Element): String? {
        val titleContainer = box.children().firstOrNull { child ->
            child.hasClass("ctg_title") || child.id() == "landscape_area_name"
        } ?: return null

        return titleContainer.selectFirst(".ctgTitle")
            ?.text()
            ?.trim()
            ?.takeIf(String::isNotBlank)
    }

    /**
     * A box is skipped when its title is in genericTitles or its id is "landscape_area_ctg".
     */
    private fun shouldSkipBox(box: Element): Boolean {
        val boxTitle = extractBoxTitle(box)
        if (boxTitle != null && boxTitle in genericTitles) return true
        return box.id() == "landscape_area_ctg"
    }

    private fun buildCategoryKey(
        rawCategoryId: String,
        boxTitle: String?,
        sharedCategoryIds: Set<String>,
    ): String {
        // Unshared ids stay unchanged. A shared id in an untitled box also keeps the raw id, so it
        // merges with other untitled boxes that use it.
        if (rawCategoryId !in sharedCategoryIds) return rawCategoryId
        val suffix = boxTitle?.trim()?.takeIf(String::isNotBlank) ?: return rawCategoryId
        return "$rawCategoryId::$suffix"
    }

    /**
     * Ranks names from lowest to highest: placeholder "カテゴリ " names 0, generic titles 1, ordinary
     * names 2, names containing "掲示板" 3.
     */
    private fun nameScore(candidate: CategoryNameCandidate): Int {
        return when {
            candidate.name.startsWith("カテゴリ ") -> 0
            candidate.name in genericTitles -> 1
            candidate.name.contains("掲示板") -> 3
            else -> 2
        }
    }

    private data class CategoryNameCandidate(
        val name: String,
        val sortOrder: Int,
        val occurrences: Int = 1,
    )

    private companion object {
        /**
         * The same set is used both to skip boxes and to score names low.
         */
        val genericTitles = setOf(
            "全部から検索",
            "最新",
            "ピックアップ",
            "2026 春のセンバツ",
        )
    }
}
