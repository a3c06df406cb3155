/*
 * Toggles a thread's favorite status through the repository and returns the repository's result
 * unchanged.
 */
package jp.zalvavo.feature.threadreader

import jp.zalvavo.core.repository.ThreadRepository

internal suspend fun toggleFavorite(
    repository: ThreadRepository,
    threadId: String,
    threadRouteKey: Long?
): ThreadRepository.ToggleFavoriteResult {
    return repository.toggleThreadFavorite(threadId, threadRouteKey)
}
