/*
 * Parses an area listing with jsoup and maps each link card to an ExtractedArea, reading overseas
 * country cards when the URL contains /overarea/. Cards without an area id or a non-blank name are
 * dropped.
 */
package jp.zalvavo.core.parser

import org.jsoup.Jsoup

class RuleBasedAreaExtractor : AreaExtractor {
    override fun extract(url: String, html: String): List<ExtractedArea> {
        val document = Jsoup.parse(html, url)
        val cards = if (url.contains("/overarea/")) ParserHtmlSupport.overseasCountryCards(document) else ParserHtmlSupport.areaCards(document)
        // sortOrder is the card's position before filtering, so skipped cards leave gaps.
        return cards.mapIndexedNotNull { index, element ->
            val areaUrl = ParserHtmlSupport.normalizeUrl(url, element.attr("href"))
            val areaId = ParserHtmlSupport.extractAreaId(areaUrl) ?: return@mapIndexedNotNull null
            val countryId = ParserHtmlSupport.extractCountryId(areaUrl) ?: "0"
            // Uses the inner name element first; if that element exists but is blank, no fallback
            // runs and the card is dropped.
            val name = element.selectFirst(".area_name, .flag_wrap span")?.text()?.trim()?.removeSuffix("版")
                ?: element.attr("title").removeSuffix("版へアクセス").removeSuffix("版へ").removeSuffix("へ").trim().ifBlank { null }
                ?: element.text().trim()
            if (name.isBlank()) return@mapIndexedNotNull null
            // A country id other than "0" makes the card overseas with a composite id, e.g. area
            // "12" and country "5" give "12:5".
            ExtractedArea(
                areaId = if (countryId == "0") areaId else "$areaId:$countryId",
                name = name,
                sourceUrl = areaUrl,
                sortOrder = index,
                sourceAcode = areaId,
                sourceCtrid = countryId,
                kind = if (countryId == "0") "domestic" else "overseas_country",
            )
        }
    }
}
