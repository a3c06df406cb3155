package jp.zalvavo.feature.home

import java.util.concurrent.CancellationException
import jp.zalvavo.core.repository.CatalogRepository

/**
 * Toggle favorite state in repository and push failure text to [setErrorMessage].
 * Cancellation is rethrown instead of being reported.
 *
 * @param repository Repository side effect boundary.
 * @param board Target board.
 * @param setErrorMessage Error state updater.
 */
internal suspend fun toggleFavoriteAndReport(
    repository: CatalogRepository,
    board: BoardUi,
    setErrorMessage: (String?) -> Unit,
) {
    // runCatching also traps cancellation, so the first onFailure rethrows it; the second reports
    // only real failures, with fixed text when message is null.
    runCatching {
        repository.toggleBoardFavorite(board.boardRouteKey)
    }.onFailure { error ->
        if (error is CancellationException) throw error
    }.onFailure { error ->
        setErrorMessage(error.message ?: "お気に入り更新に失敗しました")
    }
}
