/*
 * Identifies a place on a site by source, acode and ctrid plus optional category, board and thread
 * ids, and converts it to and from URLs. boardUrl, threadUrl and threadReadUrl check the ids they
 * need, then delegate to buildUrl, which joins percent-encoded path segments. parse reads
 * key=value segments back and decodes each value.
 */
package jp.zalvavo.core.database.v2

import java.net.URI
import java.net.URLDecoder
import java.net.URLEncoder
import java.nio.charset.StandardCharsets

data class SourceRoute(
    val source: String,
    val acode: String,
    val ctrid: String,
    val categoryId: String? = null,
    val boardId: String? = null,
    val threadId: String? = null,
) {
    init {
        require(source.isNotBlank()) { "source must not be blank" }
        require(acode.isNotBlank()) { "acode must not be blank" }
        require(ctrid.isNotBlank()) { "ctrid must not be blank" }
        // A thread id is only allowed under a board, so threadId without boardId throws
        // IllegalArgumentException at construction. categoryId is not checked here; only boardUrl
        // and threadUrl require it.
        require(threadId == null || boardId != null) { "thread route requires a board id" }
    }

    /**
     * Domestic routes leave the ctrid segment out of built URLs, and parse fills a missing ctrid
     * with this value.
     */
    val isDomestic: Boolean
        get() = ctrid == DOMESTIC_CTRID

    fun areaMenuUrl(baseUrl: String = BAKUSAI_BASE_URL): String =
        buildUrl(
            baseUrl = baseUrl,
            endpoint = "areamenu",
            includeCategory = false,
            includeBoard = false,
            includeThread = false,
        )

    fun boardUrl(baseUrl: String = BAKUSAI_BASE_URL): String {
        // These ids are checked up front so the failure names the board route. Otherwise
        // buildUrl's own requireNotNull would fail with a generic message.
        requireNotNull(categoryId) { "board route requires a category id" }
        requireNotNull(boardId) { "board route requires a board id" }
        return buildUrl(
            baseUrl = baseUrl,
            endpoint = "",
            includeCategory = true,
            includeBoard = true,
            includeThread = false,
        )
    }

    fun threadUrl(baseUrl: String = BAKUSAI_BASE_URL): String {
        requireNotNull(categoryId) { "thread route requires a category id" }
        requireNotNull(boardId) { "thread route requires a board id" }
        requireNotNull(threadId) { "thread route requires a thread id" }
        return buildUrl(
            baseUrl = baseUrl,
            endpoint = "",
            includeCategory = true,
            includeBoard = true,
            includeThread = true,
        )
    }

    fun threadReadUrl(
        baseUrl: String = BAKUSAI_BASE_URL,
        threadPage: Int = 1,
        readWindow: Int = 1,
    ): String {
        // Both numbers are appended as digits with no separator. For example, threadPage 2 and
        // readWindow 1 add "21/" after the thread URL.
        require(threadPage > 0) { "thread page must be positive" }
        require(readWindow > 0) { "read window must be positive" }
        return "${threadUrl(baseUrl)}$threadPage$readWindow/"
    }

    private fun buildUrl(
        baseUrl: String,
        endpoint: String,
        includeCategory: Boolean,
        includeBoard: Boolean,
        includeThread: Boolean,
    ): String {
        val segments = buildList {
            add(endpoint)
            add("acode=${acode.asRouteValue()}")
            if (!isDomestic) add("ctrid=${ctrid.asRouteValue()}")
            if (includeCategory) add("ctgid=${requireNotNull(categoryId).asRouteValue()}")
            if (includeBoard) add("${requireNotNull(boardId).asRouteValue()}")
            if (includeThread) add("${requireNotNull(threadId).asRouteValue()}")
        }
        return baseUrl.trimEnd(*charArrayOf()) + "/" + segments.joinToString("/") + "/"
    }

    companion object {
        const val BAKUSAI_BASE_URL = "https://bakusai.com"
        const val BAKUSAI_SOURCE = "bakusai"
        const val DOMESTIC_CTRID = "0"

        /** Reads the key=value path segments of [url]; returns null when the URL is invalid or has no acode. */
        fun parse(
            url: String,
            source: String = BAKUSAI_SOURCE,
        ): SourceRoute? {
            // rawPath keeps percent escapes, so each value is decoded only after splitting. A URI
            // syntax error or a null path returns null.
            val path = runCatching { URI(url).rawPath }.getOrNull() ?: return null
            val values = path.split(*charArrayOf())
                .mapNotNull { segment ->
                    val separator = segment.indexOf('=')
                    // Segments with no '=', an empty key or an empty value are skipped. When a key
                    // repeats, toMap keeps the last value.
                    if (separator <= 0 || separator == segment.lastIndex) {
                        null
                    } else {
                        segment.substring(0, separator) to
                            segment.substring(separator + 1).fromRouteValue()
                    }
                }
                .toMap()
            val acode = values["acode"]?.takeIf(String::isNotBlank) ?: return null
            return SourceRoute(
                source = source,
                acode = acode,
                ctrid = values["ctrid"]?.takeIf(String::isNotBlank) ?: DOMESTIC_CTRID,
                categoryId = values["ctgid"]?.takeIf(String::isNotBlank),
                boardId = values[""]?.takeIf(String::isNotBlank),
                threadId = values[""]?.takeIf(String::isNotBlank),
            )
        }
    }
}

/**
 * URLEncoder turns spaces into '+', while a literal '+' has already become "%2B". The replace
 * therefore rewrites only spaces, so "a b" becomes "a%20b".
 */
private fun String.asRouteValue(): String =
    URLEncoder.encode(this, StandardCharsets.UTF_8.name()).replace("+", "%20")

private fun String.fromRouteValue(): String =
    URLDecoder.decode(this, StandardCharsets.UTF_8.name())
