/*
 * Moves the history tab's reader to another thread by handing the work to navigateRelatedThread.
 * It passes the current reader id and route key, the favorites list and the two auto-favorite
 * settings, plus two callbacks. isForegroundReader reports whether the history reader is what the
 * user is seeing now. openReader writes the new thread id, title, route key and pending favorite
 * change into the shared Compose state that drives the history reader. Nothing happens when no
 * history reader is open.
 */
package jp.zalvavo

import android.content.Context

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList

import jp.zalvavo.core.database.v2.V2FavoriteThreadRow
import jp.zalvavo.core.debug.AppReaderNavigationDiagnostics
import jp.zalvavo.feature.threadreader.PendingNextThreadFavoriteChange

/**
 * A null threadTitle falls back to a fixed default label when the reader opens, and
 * isRelatedNavigation is passed through unchanged.
 */
private suspend fun navigateHistoryReaderThread(
    historyReaderId: String?,
    selectedHistoryThreadRouteKey: MutableState<Long?>,
    overlayStack: SnapshotStateList<OverlayDestination>,
    selectedIndex: MutableState<Int>,
    selectedHistoryThreadId: MutableState<String>,
    selectedHistoryThreadTitle: MutableState<String>,
    historyFavoriteChange: MutableState<PendingNextThreadFavoriteChange?>,
    readerNavigationDiagnostics: AppReaderNavigationDiagnostics,
    appContainer: BsAppContainer,
    context: Context,
    favoriteThreadRows: State<List<V2FavoriteThreadRow>>,
    autoFavoriteNextThread: State<Boolean>,
    autoUnfavoritePreviousThread: State<Boolean>,
    threadId: String,
    threadTitle: String?,
    isRelatedNavigation: Boolean,
) {
    // The route key is read once here as currentRouteId, so later writes to it do not change this
    // call. isForegroundReader holds only while tab index 2 is selected, the reader still shows
    // currentReaderId, and no overlay is stacked on top.
    historyReaderId?.let { currentReaderId ->
        selectedHistoryThreadRouteKey.value.also { currentRouteId ->
            navigateRelatedThread(
                navigationDiagnostics = readerNavigationDiagnostics,
                appContainer = appContainer,
                context = context,
                favoriteThreadRows = favoriteThreadRows,
                favoriteAutoFavoriteNextThread = autoFavoriteNextThread,
                favoriteAutoUnfavoritePreviousThread = autoUnfavoritePreviousThread,
                readerId = currentReaderId,
                currentRouteKey = currentRouteId,
                threadId = threadId,
                isManualNavigation = isRelatedNavigation,
                isCurrentReaderVisible = {
                    selectedIndex.value == 2 &&
                        selectedHistoryThreadId.value == currentReaderId &&
                        overlayStack.isEmpty()
                },
                updateReaderState = { nextRouteId, favoriteChange ->
                    selectedHistoryThreadId.value = threadId
                    selectedHistoryThreadTitle.value = threadTitle ?: "スレッド"
                    selectedHistoryThreadRouteKey.value = nextRouteId
                    historyFavoriteChange.value = favoriteChange
                },
            )
        }
    }
}
