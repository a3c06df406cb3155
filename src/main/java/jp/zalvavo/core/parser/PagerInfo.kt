/*
 * Carries paging position and neighbouring page URLs, every field nullable and null by default.
 */
package jp.zalvavo.core.parser

data class PagerInfo(
    val currentPage: Int? = null,
    val totalPages: Int? = null,
    val previousPageUrl: String? = null,
    val nextPageUrl: String? = null
)
