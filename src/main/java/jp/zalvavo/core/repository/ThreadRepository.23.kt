package jp.zalvavo.core.repository

class ThreadRepository(
) {
    // Outcome of toggling a thread as a favorite.
    sealed interface ToggleFavoriteResult {
        /**
         * Sealed, so a when over these three results needs no else branch.
         */
        data object Added : ToggleFavoriteResult
        data object Removed : ToggleFavoriteResult
        data object LimitReached : ToggleFavoriteResult
    }

}
