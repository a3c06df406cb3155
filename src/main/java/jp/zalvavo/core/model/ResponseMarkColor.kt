/*
 * Mark colours, each with a stored token and a display label. An unknown or null token resolves to
 * null.
 */
package jp.zalvavo.core.model

enum class ResponseMarkColor(
    val token: String,
    val label: String,
) {
    Yellow("yellow", "黄"),
    Green("green", "緑"),
    Blue("blue", "青"),
    Pink("pink", "桃");

    companion object {
        fun fromToken(token: String?): ResponseMarkColor? = entries.firstOrNull { it.token == token }
    }
}
