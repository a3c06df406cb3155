/*
 * Names the two NG match modes; fromToken maps a stored token back, giving null when unknown.
 */
package jp.zalvavo.core.ng

enum class NgMatchType(val token: String, val label: String) {
    Literal("literal", "文字列"),
    Regex("regex", "正規表現");

    companion object {
        fun fromToken(token: String): NgMatchType? = entries.firstOrNull { it.token == token }
    }
}
