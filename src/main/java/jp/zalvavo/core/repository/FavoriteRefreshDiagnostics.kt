/*
 * Turns exceptions and URLs into short diagnostic text: the throwable summary walks the cause
 * chain and cleans each message with diagnosticText, which shortens every http(s) URL via
 * diagnosticUrl before masking credentials.
 */
package jp.zalvavo.core.repository

import java.net.URI

internal fun Throwable.toFavoriteRefreshFailureMessage(): String {
    // An existing page summary is returned as is, avoiding a second wrap.
    if (this is FavoriteRefreshPageException) return message.orEmpty()
    val items = ArrayList<String>()
    val seen = LinkedHashSet<Throwable>()
    var current: Throwable? = this
    // Stops at chain end, at a cycle, or after three entries.
    while (current != null && seen.add(current) && items.size < 3) {
        val name = current::class.java.simpleName.ifBlank { current::class.java.name }
        val message = diagnosticText(current.message.orEmpty(), 360).ifBlank { "詳細メッセージなし" }
        items += "$name: $message"
        current = current.cause
    }
    return items.joinToString("\n原因: ")
}

// Keeps only scheme, host, port and path of http(s) URLs; anything else is elided.
internal fun diagnosticUrl(value: String): String =
    runCatching {
        val parsed = URI(value)
        val scheme = parsed.scheme.orEmpty()
        val host = parsed.host
        // Relative references, other schemes and parse errors all end up elided.
        if (host == null || scheme !in listOf("http", "https")) {
            "[URL省略]"
        } else {
            URI(scheme, null, host, parsed.port, parsed.path, null, null)
                .toASCIIString()
                .take(300)
        }
    }.getOrDefault("[URL省略]")

// Shortens URLs, masks credential-like values and collapses control characters and whitespace.
internal fun diagnosticText(value: String, limit: Int): String =
    value.replace(Regex("""https?://[^\s<>\"']+""", RegexOption.IGNORE_CASE)) {
        // Whitespace is collapsed last because the header mask runs to line end and would
        // otherwise swallow all following text.
        diagnosticUrl(it.value)
    }
        .replace(
            Regex(
                """(?i)\b(authorization|proxy-authorization|cookie|set-cookie)\s*[:=]\s*[^\r\n]*""",
            ),
        ) { match ->
            "${match.groupValues[1]}=[伏字]"
        }
        .replace(
            Regex(
                """(?i)\b(token|password|secret|api[_-]?key)\s*[:=]\s*[^\s,;]+""",
            ),
        ) { match ->
            "${match.groupValues[1]}=[伏字]"
        }
        .replace(Regex("""[\p{Cc}\p{Cf}\s]+"""), " ")
        .trim()
        .take(limit)
