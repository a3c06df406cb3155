/*
 * Result of checking favorite-group invariants, carrying the offending count when a check fails.
 */
package jp.zalvavo.core.database.v2

sealed interface FavoriteGroupInvariantResult {
    data object Valid : FavoriteGroupInvariantResult
    data class InvalidGroupCount(val groupCount: Int) : FavoriteGroupInvariantResult
    data class UnassignedFavoriteThreads(val favoriteCount: Int) : FavoriteGroupInvariantResult
}
