/*
 * Search query with target and scope, defaulting to threads within a board.
 */
package jp.zalvavo.core.model

data class RemoteSearchOptions(
    val query: String,
    val target: SearchTarget = SearchTarget.Thread,
    val scope: SearchScope = SearchScope.Board,
)
