/*
 * Holds the initial page range, pages 1 through 2 by default, and an append page size that must be
 * at least 1.
 */
package jp.zalvavo.core.network

data class ThreadListFetchPolicy(
    val initialPageRange: PageRange = PageRange(startPage = 1, endPageInclusive = 2),
    val appendPageSize: Int = 1
) {
    init {
        require(appendPageSize >= 1) { "appendPageSize must be >= 1" }
    }
}
