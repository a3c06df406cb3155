package jp.zalvavo.core.parser

import java.net.URI
import java.net.URLDecoder
import jp.zalvavo.core.database.v2.SourceRoute

/**
 * Returns the URL only when it is an https bakusai.com URL without user info, a non-default port or a query.
 */
fun trustedSearchUrl(url: String): String? = runCatching {
    // A malformed URL makes URI throw, which yields null, and a relative URL fails because its
    // scheme and host are null.
    val uri = URI(url)
    val trusted = uri.scheme.equals("https", true) &&
        uri.host.equals("bakusai.com", true) &&
        uri.userInfo == null &&
        (uri.port == -1 || uri.port == 443) &&
        uri.rawQuery == null
    url.takeIf { trusted }
}.getOrNull()

/**
 * Keeps key=value path segments, e.g. "/areaid=13/ctgid=104/" gives {areaid=13, ctgid=104}. A
 * later duplicate key wins, and any decode failure empties the whole map.
 */
fun searchPathValues(url: String): Map<String, String> = runCatching {
    URI(url).rawPath.split('/').mapNotNull { segment ->
        val index = segment.indexOf('=')
        if (index < 1) return@mapNotNull null
        segment.substring(0, index) to
            URLDecoder.decode(segment.substring(index + 1), Charsets.UTF_8.name())
    }.toMap()
}.getOrDefault(emptyMap())

fun safeSearchRoute(url: String): SourceRoute? = runCatching {
    val trusted = trustedSearchUrl(url) ?: return null
    // Null ids are skipped, and each present id must be 1 to 20 digits.
    SourceRoute.parse(trusted)?.takeIf { route ->
        listOfNotNull(route.acode, route.ctrid, route.categoryId, route.boardId, route.threadId).all { it.matches(Regex("[0-9]{1,20}")) }
    }
}.getOrNull()
