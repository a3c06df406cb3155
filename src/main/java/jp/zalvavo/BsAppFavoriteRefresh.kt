/*
 * Refreshes the favorite threads of one favorite group and mirrors the run into Compose state
 * holders. The repository pushes progress and the current board name through callbacks while it
 * works, and the final message, group key, error flag and details are set on success or failure.
 */
package jp.zalvavo

import androidx.compose.runtime.MutableState
import java.util.concurrent.CancellationException
import jp.zalvavo.core.repository.ThreadRepository
import jp.zalvavo.core.repository.toFavoriteRefreshFailureMessage
import jp.zalvavo.feature.favorites.toDiagnosticText
import jp.zalvavo.feature.favorites.toUserMessage

/**
 * お気に入りグループ内の板を更新し、進捗と結果を画面状態に反映する。
 */
internal suspend fun runFavoriteRefresh(
    appContainer: BsAppContainer,
    targetGroupKey: Long,
    refreshingFavoriteBoardName: MutableState<String?>,
    favoriteRefreshProgress: MutableState<ThreadRepository.FavoriteRefreshProgress?>,
    favoriteRefreshStatusMessage: MutableState<String?>,
    favoriteRefreshStatusGroupKey: MutableState<Long?>,
    favoriteRefreshStatusIsError: MutableState<Boolean>,
    favoriteRefreshFailureDetails: MutableState<String?>,
) {
    // Clearing every field first keeps an earlier group's result from showing while this refresh
    // runs.
    refreshingFavoriteBoardName.value = null
    favoriteRefreshProgress.value = null
    favoriteRefreshStatusMessage.value = null
    favoriteRefreshStatusGroupKey.value = null
    favoriteRefreshStatusIsError.value = false
    favoriteRefreshFailureDetails.value = null

    try {
        val refreshResult = appContainer.threadRepository.refreshFavoriteThreads(
            targetGroupKey,
            { progress ->
                favoriteRefreshProgress.value = progress
            },
            { boardName ->
                refreshingFavoriteBoardName.value = boardName
            },
        )
        favoriteRefreshStatusMessage.value = refreshResult.toUserMessage()
        favoriteRefreshStatusGroupKey.value = targetGroupKey
        favoriteRefreshStatusIsError.value = refreshResult.hasFailures
        favoriteRefreshFailureDetails.value = refreshResult.toDiagnosticText()
    } catch (throwable: CancellationException) {
        throw throwable
    } catch (throwable: Exception) {
        favoriteRefreshFailureDetails.value = throwable.toFavoriteRefreshFailureMessage()
        // Only the first line of the failure details goes into the status message, while the full
        // text stays in the failure details.
        favoriteRefreshStatusMessage.value = "お気に入り更新に失敗しました\n${favoriteRefreshFailureDetails.value.orEmpty().lineSequence().first()}"
        favoriteRefreshStatusGroupKey.value = targetGroupKey
        favoriteRefreshStatusIsError.value = true
    } finally {
        // Runs after success, failure and cancellation, so no stale progress or board name is left
        // showing.
        favoriteRefreshProgress.value = null
        refreshingFavoriteBoardName.value = null
    }
}
