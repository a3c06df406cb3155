/*
 * Moves the history reader to a related thread by handing navigateRelatedThread the reader id,
 * current route key, target thread id and the favorite automation settings. Two callbacks tie the
 * navigation back to the caller's Compose state. One reports whether this reader is still the
 * visible one. The other writes the new thread id, title, route key and pending favorite change
 * into the selection states.
 */
package jp.zalvavo

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import jp.zalvavo.core.database.v2.V2FavoriteThreadRow
import jp.zalvavo.core.debug.AppReaderNavigationDiagnostics
import jp.zalvavo.feature.threadreader.PendingNextThreadFavoriteChange

/** 履歴リーダーから関連スレッドへ移動します。 */
internal suspend fun openRelatedThreadFromHistory(
    container: BsAppContainer,
    context: Context,
    favoriteThreadRows: State<List<V2FavoriteThreadRow>>,
    autoFavoriteNextThread: State<Boolean>,
    autoUnfavoritePreviousThread: State<Boolean>,
    historyReaderId: String?,
    selectedHistoryThreadRouteKey: MutableState<Long?>,
    overlayStack: SnapshotStateList<OverlayDestination>,
    selectedIndex: MutableState<Int>,
    selectedHistoryThreadId: MutableState<String?>,
    selectedHistoryThreadTitle: MutableState<String>,
    historyFavoriteChange: MutableState<PendingNextThreadFavoriteChange?>,
    threadId: String?,
    threadTitle: String?,
    forward: Boolean
) {
    // Without a reader id there is nothing for the visibility check to match, so no navigation
    // happens.
    if (historyReaderId == null) {
        return
    }
    // A null threadId returns before navigateRelatedThread is called, because the elvis return
    // runs while the arguments are evaluated; forward is passed as isManualNavigation.
    navigateRelatedThread(
        navigationDiagnostics = AppReaderNavigationDiagnostics(container.debugLogRepository),
        appContainer = container,
        context = context,
        favoriteThreadRows = favoriteThreadRows,
        favoriteAutoFavoriteNextThread = autoFavoriteNextThread,
        favoriteAutoUnfavoritePreviousThread = autoUnfavoritePreviousThread,
        readerId = historyReaderId,
        currentRouteKey = selectedHistoryThreadRouteKey.value,
        threadId = threadId ?: return,
        isManualNavigation = forward,
        isCurrentReaderVisible = { historyReaderMatches(historyReaderId, overlayStack, selectedIndex, selectedHistoryThreadId) },
        updateReaderState = { nextRouteKey, change ->
            applyRelatedThreadSelection(threadId, threadTitle, selectedHistoryThreadId, selectedHistoryThreadTitle, selectedHistoryThreadRouteKey, historyFavoriteChange, nextRouteKey, change)
        }
    )
}

/**
 * True only while selected index is 2, the selected history thread id equals this reader's id and
 * the overlay stack is empty, the same tab and overlay conditions applyPendingHistoryChange
 * checks.
 */
private fun historyReaderMatches(
    historyReaderId: String,
    overlayStack: SnapshotStateList<OverlayDestination>,
    selectedIndex: MutableState<Int>,
    selectedHistoryThreadId: MutableState<String?>
): Boolean {
    return selectedIndex.value == 2 && selectedHistoryThreadId.value == historyReaderId && overlayStack.isEmpty()
}

/**
 * Writes all four selection states together, so id, title, route key and pending change describe
 * the same thread.
 */
private fun applyRelatedThreadSelection(
    threadId: String?,
    threadTitle: String?,
    selectedHistoryThreadId: MutableState<String?>,
    selectedHistoryThreadTitle: MutableState<String>,
    selectedHistoryThreadRouteKey: MutableState<Long?>,
    historyFavoriteChange: MutableState<PendingNextThreadFavoriteChange?>,
    routeKey: Long?,
    change: PendingNextThreadFavoriteChange?
) {
    selectedHistoryThreadId.value = threadId
    // A null title falls back to a fixed default label, because the title state is non-nullable.
    selectedHistoryThreadTitle.value = threadTitle ?: "スレッド"
    selectedHistoryThreadRouteKey.value = routeKey
    historyFavoriteChange.value = change
}
