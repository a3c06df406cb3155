/*
 * Reports whether a favorite thread was removed or was not a favorite.
 */
package jp.zalvavo.core.database.v2

sealed interface RemoveFavoriteThreadResult {
    data object Removed : RemoveFavoriteThreadResult

    data object NotFavorite : RemoveFavoriteThreadResult
}
