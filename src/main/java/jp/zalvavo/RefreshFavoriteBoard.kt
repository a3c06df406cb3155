/*
 * Refreshes the favorite threads of one group and publishes progress, board name and outcome into
 * Compose state holders. Every state is cleared first, and the repository call streams progress
 * and the current board through callbacks. The outcome then sets the message, group key, error
 * flag and details. Progress and board name are cleared afterwards whatever happens.
 */
package jp.zalvavo

import androidx.compose.runtime.MutableState
import java.util.concurrent.CancellationException
import jp.zalvavo.core.repository.ThreadRepository
import jp.zalvavo.core.repository.toFavoriteRefreshFailureMessage
import jp.zalvavo.feature.favorites.toDiagnosticText
import jp.zalvavo.feature.favorites.toUserMessage

internal suspend fun refreshFavoriteBoard(
  appContainer: BsAppContainer,
  targetGroupKey: Long,
  refreshingFavoriteBoardName: MutableState<String?>,
  favoriteRefreshProgress: MutableState<ThreadRepository.FavoriteRefreshProgress?>,
  favoriteRefreshStatusMessage: MutableState<String?>,
  favoriteRefreshStatusGroupKey: MutableState<Long?>,
  favoriteRefreshStatusIsError: MutableState<Boolean>,
  favoriteRefreshFailureDetails: MutableState<String?>
) {
  // Clearing first keeps a previous run's message from showing during this refresh.
  refreshingFavoriteBoardName.value = null
  favoriteRefreshProgress.value = null
  favoriteRefreshStatusMessage.value = null
  favoriteRefreshStatusGroupKey.value = null
  favoriteRefreshStatusIsError.value = false
  favoriteRefreshFailureDetails.value = null
  try {
    val result = appContainer.threadRepository.refreshFavoriteThreads(
      groupKey = targetGroupKey,
      onProgress = { progress -> favoriteRefreshProgress.value = progress },
      onBoardRefreshing = { boardName -> refreshingFavoriteBoardName.value = boardName }
    )
    favoriteRefreshStatusMessage.value = result.toUserMessage()
    favoriteRefreshStatusGroupKey.value = targetGroupKey
    favoriteRefreshStatusIsError.value = result.hasFailures
    favoriteRefreshFailureDetails.value = result.toDiagnosticText()
  } catch (error: CancellationException) {
    // Rethrown so that coroutine cancellation is not reported as a refresh failure.
    throw error
  } catch (error: Exception) {
    favoriteRefreshFailureDetails.value = error.toFavoriteRefreshFailureMessage()
    // Only the first line of the details goes into the message, and empty details yield an empty
    // second line.
    favoriteRefreshStatusMessage.value = "お気に入り更新に失敗しました\n${favoriteRefreshFailureDetails.value.orEmpty().lineSequence().first()}"
    favoriteRefreshStatusGroupKey.value = targetGroupKey
    favoriteRefreshStatusIsError.value = true
  } finally {
    favoriteRefreshProgress.value = null
    refreshingFavoriteBoardName.value = null
  }
}
