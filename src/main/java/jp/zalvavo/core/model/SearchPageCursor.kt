/*
 * Locates one page of search results by URL. Construction rejects page numbers below one.
 */
package jp.zalvavo.core.model

data class SearchPageCursor(
    val page: Int,
    val url: String,
) {
    init {
        require(page > 0)
    }
}
