/*
 * Holds one NG keyword row for display, with its match type and optional error.
 */
package jp.zalvavo.feature.settings

internal data class NgKeywordUi(
    val id: Long,
    val keyword: String,
    val enabled: Boolean,
    val matchType: String = "literal",
    val error: String? = null,
)
