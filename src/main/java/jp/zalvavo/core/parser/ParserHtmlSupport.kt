/*
 * Reads listing and thread pages through jsoup and pulls IDs out of URL path segments of the form
 * "/name=digits". Thread pages are parsed for their canonical thread ID, the page numbers their
 * paging links point to, whether the current page is the last one, and the response count. Each
 * html-string overload parses with the URL as base so relative links resolve, then delegates to
 * its Document overload. There is no shared state beyond the precompiled regexes.
 */
package jp.zalvavo.core.parser

import java.net.URI
import jp.zalvavo.core.database.v2.SourceRoute
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import org.jsoup.nodes.Element

object ParserHtmlSupport {
  /**
   * Each regex captures the digits of one path segment that ends at a slash or at the end of the
   * string, so "/tid=123/" yields "123" while "/tid=123x" does not match.
   */
  private val acodeRegex = Regex("""/acode=(\d+)(?:/|$)""")
  private val ctridRegex = Regex("""/ctrid=(\d+)(?:/|$)""")
  private val bidRegex = Regex("""/bid=(\d+)(?:/|$)""")
  private val ctgidRegex = Regex("""/ctgid=(\d+)(?:/|$)""")
  private val tidRegex = Regex("""/tid=(\d+)(?:/|$)""")
  private val pageRegex = Regex("""/p=(\d+)(?:/|$)""")

  fun normalizeUrl(baseUrl: String, href: String): String {
    // A malformed base or href makes URI throw; the raw href is then returned instead.
    if (href.isBlank()) return href
    return runCatching { URI(baseUrl).resolve(href).toString() }.getOrDefault(href)
  }

  fun extractAreaId(url: String): String? =
    when {
      // Overseas area URLs carry no acode, so they are mapped to a fixed ID first.
      url.contains("/overarea/") -> "oversea"
      else -> acodeRegex.find(url)?.groupValues?.get(1)
    }

  fun extractBoardId(url: String): String? = bidRegex.find(url)?.groupValues?.get(1)

  /**
   * Falls back to the board URL with its "/conne=" part removed, but only when that URL has a
   * category ID; otherwise the result is null.
   */
  fun extractBoardKey(url: String): String? =
    extractBoardId(url) ?: normalizeBoardUrl(url).takeIf { extractCategoryId(it) != null }

  fun extractCategoryId(url: String): String? = ctgidRegex.find(url)?.groupValues?.get(1)

  fun extractThreadId(url: String): String? = tidRegex.find(url)?.groupValues?.get(1)

  fun extractCanonicalThreadId(url: String, html: String): String? {
    return extractCanonicalThreadId(url, Jsoup.parse(html, url))
  }

  fun extractCanonicalThreadId(url: String, document: Document): String? {
    // Sources are tried in this order: canonical link, og:url, hidden tid input, then the request
    // URL. The first one that yields a tid wins, so a redirected or aliased URL still resolves to
    // the page's own thread.
    val candidates = listOfNotNull(
      document.selectFirst("link[rel=canonical][href*=\"/tid=\"]")
        ?.attr("abs:href")
        ?.takeIf { it.isNotBlank() },
      document.selectFirst("meta[property=og:url][content*=\"/tid=\"]")
        ?.attr("content")
        ?.takeIf { it.isNotBlank() },
      document.selectFirst("input[name=tid][value]")
        ?.attr("value")
        ?.takeIf { it.isNotBlank() }
        ?.let { "https://bakusai.com/thr_res/tid=$it/" },
      url,
    )
    return candidates.firstNotNullOfOrNull(::extractThreadId)
  }

  fun extractPageNumber(url: String): Int? = pageRegex.find(url)?.groupValues?.get(1)?.toIntOrNull()

  fun extractThreadPagingPageNumbers(url: String, html: String): Set<Int> {
    return extractThreadPagingPageNumbers(url, Jsoup.parse(html, url))
  }

  fun extractThreadPagingPageNumbers(url: String, document: Document): Set<Int> {
    val threadId = extractThreadId(url) ?: return emptySet()
    // Keeps only links that point back to the same thread and carry "/p="; links to other threads
    // or without a page number are dropped.
    return document.select(".paging a[href*=thr_res][href*=tid=], .paging_nex_res_and_button a[href*=thr_res][href*=tid=]")
      .mapNotNull { link ->
        val href = link.attr("href").takeIf { it.isNotBlank() } ?: return@mapNotNull null
        val absolute = normalizeUrl(url, href)
        val linkedThreadId = extractThreadId(absolute) ?: return@mapNotNull null
        val pageNumber = extractPageNumber(absolute) ?: return@mapNotNull null
        pageNumber.takeIf { linkedThreadId == threadId }
      }
      .toSet()
  }

  fun extractThreadTerminalPage(url: String, document: Document): Int? {
    // The shown page number must parse and fall in 1..20, or no terminal page is reported.
    val currentPage = document.selectFirst(".paging .paging_number")
      ?.text()
      ?.trim()
      ?.toIntOrNull()
      ?.takeIf { it in 1..20 }
      ?: return null

    // A URL without "/p=" counts as page 1, so the page shown must match the one requested.
    if ((extractPageNumber(url) ?: 1) != currentPage) return null
    val nextLink = document.selectFirst(".paging .paging_next") ?: return null
    // A next control that still holds a link means more pages follow, so this is not the last
    // page.
    if (nextLink.select("a[href]").isNotEmpty()) return null
    if (extractThreadPagingPageNumbers(url, document).any { it > currentPage }) return null
    return currentPage
  }

  fun extractThreadPageCorrection(url: String, document: Document, requestedPage: Int): Int? {
    // Correction applies only when no current-page marker is shown. For example, requested page 7
    // with paging links to 1..4 and an unlinked next control gives 4.
    if (document.select(".paging .paging_number").isNotEmpty()) return null
    val nextLink = document.selectFirst(".paging .paging_next") ?: return null
    if (nextLink.select("a[href]").isNotEmpty()) return null

    val correctedPage = extractThreadPagingPageNumbers(url, document).maxOrNull() ?: return null
    return correctedPage.takeIf { it in 1..20 && it < requestedPage }
  }

  fun extractThreadResponseCount(url: String, html: String): Int? {
    return extractThreadResponseCount(Jsoup.parse(html, url))
  }

  fun extractThreadResponseCount(document: Document): Int? {
    // Text must be one to four digits and the value within 1..1000, otherwise null.
    return document.selectFirst(".res-count")
      ?.text()
      ?.trim()
      ?.takeIf { it.matches(Regex("""[0-9]{1,4}""")) }
      ?.toIntOrNull()
      ?.takeIf { it in 1..1000 }
  }

  fun extractCountryId(url: String): String? = ctridRegex.find(url)?.groupValues?.get(1)

  fun overseasSectionId(boxIndex: Int, sourceCategoryId: String): String =
    "overseas-section:$boxIndex:$sourceCategoryId"

  fun hasThreadPagingLinkToPage(url: String, html: String, page: Int): Boolean =
    page in extractThreadPagingPageNumbers(url, html)

  fun hasThreadPagingLinkToPage(url: String, document: Document, page: Int): Boolean =
    page in extractThreadPagingPageNumbers(url, document)

  fun normalizeBoardUrl(url: String): String {
    return ensureTrailingSlash(url.substringBefore("/conne="))
  }

  fun normalizeThreadUrl(url: String): String {
    // Query and fragment are stripped. A route with category, board and thread IDs is rebuilt in
    // its read form; anything else just gets a trailing slash.
    val withoutFragment = url.substringBefore("?").substringBefore("#")
    val route = SourceRoute.parse(withoutFragment)
    return if (route?.categoryId != null && route.boardId != null && route.threadId != null) {
      route.threadReadUrl()
    } else {
      ensureTrailingSlash(withoutFragment)
    }
  }

  fun latestThreadUrl(url: String): String {
    val base = ensureTrailingSlash(url.substringBefore("?").substringBefore("#"))
    // For example, ".../thr_res/rw=1/tid=5" becomes ".../thr_res/tid=5/#tab=0".
    return (if (base.contains("/thr_res/") && base.contains("/rw=1/")) base.replace("/rw=1/", "/") else base) + "#tab=0"
  }

  fun textWithoutChildImages(element: Element): String {
    return element.ownText().trim()
  }

  fun parseCount(raw: String?): Int? {
    // Every non-digit is dropped, so "1,234" gives 1234. Null input, text without digits, or a
    // value too large for Int gives null.
    return raw.orEmpty().filter { it.isDigit() }.toIntOrNull()
  }

  fun areaCards(document: Document): List<Element> {
    // Area map links come first. Global menu links only add hrefs not already seen, and insertion
    // order is kept.
    val cards = linkedMapOf<String, Element>()
    document.select("#areaMap a[href*=\"/areatop/\"], #areaMap a[href=\"/overarea/\"]").forEach { card ->
      val href = card.attr("href")
      if (href.isNotBlank()) cards[href] = card
    }
    document.select("#global_menu a[href*=\"/areatop/\"], #global_menu a[href=\"/overarea/\"]").forEach { card ->
      val href = card.attr("href")
      if (href.isNotBlank() && href !in cards) cards[href] = card
    }
    return cards.values.toList()
  }

  fun overseasCountryCards(document: Document): List<Element> {
    val cards = linkedMapOf<String, Element>()
    listOf(
      "#chooseCountry > div > a[href*=\"/ctrid=\"]",
      "#chooseCountry map area[href*=\"/ctrid=\"]",
    ).forEach { selector ->
      document.select(selector).forEach { card ->
        val href = card.attr("href")
        val areaId = extractAreaId(href) ?: return@forEach
        val countryId = extractCountryId(href) ?: return@forEach
        // Cards are deduplicated by area and country, so a map area repeating a listed link is
        // ignored. Links lacking either ID are skipped.
        cards.putIfAbsent("$areaId:$countryId", card)
      }
    }
    return cards.values.toList()
  }

  private fun ensureTrailingSlash(url: String): String = if (url.endsWith("/")) url else "$url/"

}
