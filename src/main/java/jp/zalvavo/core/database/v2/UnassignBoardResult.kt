/*
 * Closed set of three unassign outcomes; only HasFavoriteThreads carries data, a favorite count.
 */
package jp.zalvavo.core.database.v2

sealed interface UnassignBoardResult {
    data object NotAssigned : UnassignBoardResult
    data class HasFavoriteThreads(val favoriteCount: Int) : UnassignBoardResult
    data object Unassigned : UnassignBoardResult
}
