/*
 * Toggles a history thread's favorite state by thread id and route key, and shows a toast when the
 * favorite limit is hit.
 */
package jp.zalvavo

import jp.zalvavo.core.repository.ThreadRepository
import jp.zalvavo.feature.history.HistoryThreadUi

private suspend fun toggleHistoryFavoriteThread(
    appContainer: BsAppContainer,
    thread: HistoryThreadUi,
    showFavoriteLimitToast: () -> Unit,
) {
    // Exceptions are swallowed, and every successful result except LimitReached is ignored.
    runCatching { appContainer.threadRepository.toggleThreadFavorite(thread.threadId, thread.threadRouteKey) }
        .onSuccess { result ->
            if (result == ThreadRepository.ToggleFavoriteResult.LimitReached) {
                showFavoriteLimitToast()
            }
        }
}
