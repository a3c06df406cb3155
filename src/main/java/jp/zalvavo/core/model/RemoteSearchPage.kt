/*
 * One page of remote search hits, plus its own cursor and optional cursors for neighbouring pages.
 */
package jp.zalvavo.core.model

data class RemoteSearchPage(
    val cursor: SearchPageCursor,
    val hits: List<RemoteSearchHit>,
    val hitCountLabel: String,
    val previous: SearchPageCursor?,
    val next: SearchPageCursor?,
    val skippedHitCount: Int = 0,
)
