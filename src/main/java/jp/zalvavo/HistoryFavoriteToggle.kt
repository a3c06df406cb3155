/*
 * Toggles a history thread's favorite through the repository and calls the toast callback only on
 * LimitReached.
 */
package jp.zalvavo

import jp.zalvavo.core.repository.ThreadRepository
import jp.zalvavo.feature.history.HistoryThreadUi

/** 履歴スレッドのお気に入り状態を切り替え、上限に達した場合は通知します。 */
suspend fun toggleHistoryFavorite(
    container: BsAppContainer,
    ui: HistoryThreadUi,
    showFavoriteLimitToast: () -> Unit
) {
    // runCatching absorbs any failure, so no toast and no error reach the caller.
    runCatching {
        container.threadRepository.toggleThreadFavorite(ui.threadId, ui.threadRouteKey)
    }.onSuccess { result ->
        if (result == ThreadRepository.ToggleFavoriteResult.LimitReached) {
            showFavoriteLimitToast()
        }
    }
}
