/*
 * Toggles a thread's favorite status through the repository and returns the repository's result
 * unchanged.
 */
package jp.zalvavo.feature.threadreader

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import jp.zalvavo.core.debug.DebugEventSink
import jp.zalvavo.core.repository.ThreadRepository
import kotlinx.coroutines.CoroutineScope

internal suspend fun toggleFavorite(
    repository: ThreadRepository,
    threadId: String,
    threadRouteKey: Long?
): ThreadRepository.ToggleFavoriteResult {
    return repository.toggleThreadFavorite(threadId, threadRouteKey)
}

/*
 * Toggles a thread's favorite status through the repository, wrapping the call in
 * runReaderFetchCatching so failures come back as a Result instead of throwing. A successful
 * LimitReached result shows a long Toast telling the user the favorite group is full. A failure
 * goes to setReaderError along with the reader's shared state holders.
 */

internal suspend fun toggleFavorite(
    repository: ThreadRepository,
    threadId: String,
    threadRouteKey: Long?,
    context: Context,
    debugEventSink: DebugEventSink,
    scope: CoroutineScope,
    errorMessage: MutableState<String?>,
    suppressInitialSync: Boolean,
    responseFilterOverlayMode: Boolean,
    isRefreshing: MutableState<Boolean>,
    loadingDirection: MutableState<LoadingDirection?>
) {
    val result =
        runReaderFetchCatching {
            toggleFavoriteRequest(repository, threadId, threadRouteKey)
        }
    // Only a successful result can carry LimitReached; any other success value needs no feedback
    // here.
    if (result.isSuccess &&
        result.getOrNull() == ThreadRepository.ToggleFavoriteResult.LimitReached
    ) {
        Toast.makeText(
            context,
            "登録先のお気に入りグループは100スレに達しています。板の設定を変更するか、不要なお気に入りを解除してください。",
            Toast.LENGTH_LONG
        ).show()
    }
    // The throwable's own message is shown when present, otherwise a fixed fallback text; the log
    // tag stays constant for every failure.
    result.onFailure { throwable ->
        setReaderError(
            debugEventSink = debugEventSink,
            scope = scope,
            errorMessage = errorMessage,
            threadId = threadId,
            suppressInitialSync = suppressInitialSync,
            responseFilterOverlayMode = responseFilterOverlayMode,
            isRefreshing = isRefreshing,
            loadingDirection = loadingDirection,
            message = throwable.message ?: "お気に入り更新に失敗しました",
            reason = "toggle_favorite_failure",
            throwable = throwable
        )
    }
}
