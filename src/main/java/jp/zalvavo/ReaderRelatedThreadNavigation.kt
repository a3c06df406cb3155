/*
 * Moves a reader overlay to a related thread by calling navigateRelatedThread. Through its
 * callback, this reader's stack entry is replaced in place with a copy that points at the target
 * thread. The copy stores the returned pending favorite change, which ReaderPendingFavoriteChange
 * applies once the new reader is topmost. Visibility is passed as a function reference, so
 * navigateRelatedThread can check it whenever it needs to rather than reading a captured value.
 */
package jp.zalvavo

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import jp.zalvavo.core.database.v2.V2FavoriteThreadRow
import jp.zalvavo.core.debug.AppReaderNavigationDiagnostics

private class ReaderRelatedThreadNavigation(
    private val readerDestination: OverlayDestination.Reader,
    private val overlayStack: SnapshotStateList<OverlayDestination>,
    private val overlayIndex: Int,
    private val readerSlideDirection: MutableState<ReaderSlideDirection>,
    private val readerFavoriteIds: List<String>,
    private val appContainer: BsAppContainer,
    private val context: Context,
    private val favoriteThreadRows: State<List<V2FavoriteThreadRow>>,
    private val autoFavoriteNextThread: State<Boolean>,
    private val autoUnfavoritePreviousThread: State<Boolean>
) {
    suspend operator fun invoke(
        uri: String?,
        title: String?,
        isUp: Boolean
    ) {
        // These come from the constructor's destination, not from the stack, so they still name
        // the source thread after the entry is replaced.
        val sourceThreadId = readerDestination.threadId
        val sourceThreadRouteKey = readerDestination.threadRouteKey
        // A null uri returns from invoke while the threadId argument is evaluated, so no
        // navigation happens; isUp is passed on as the manual-navigation flag.
        navigateRelatedThread(
            navigationDiagnostics = AppReaderNavigationDiagnostics(appContainer.debugLogRepository),
            appContainer = appContainer,
            context = context,
            favoriteThreadRows = favoriteThreadRows,
            favoriteAutoFavoriteNextThread = autoFavoriteNextThread,
            favoriteAutoUnfavoritePreviousThread = autoUnfavoritePreviousThread,
            readerId = sourceThreadId,
            currentRouteKey = sourceThreadRouteKey,
            threadId = uri ?: return,
            isManualNavigation = isUp,
            isCurrentReaderVisible = ::isCurrentSourceReader
        ) { targetThreadRouteKey, pendingFavoriteChange ->
            readerSlideDirection.value = ReaderSlideDirection.None
            // Writing at overlayIndex keeps the stack size unchanged. For example, with no anchor
            // and the source id in readerFavoriteIds, the new entry anchors on the source id;
            // otherwise the anchor stays null.
            overlayStack[overlayIndex] = readerDestination.copy(
                threadId = uri,
                threadTitle = title ?: "スレッド",
                threadRouteKey = targetThreadRouteKey,
                pendingFavoriteChange = pendingFavoriteChange,
                // Keep the existing anchor, or anchor on the source thread when it is a favorite
                patrolAnchorThreadId = readerDestination.patrolAnchorThreadId
                    ?: readerDestination.threadId.takeIf { it in readerFavoriteIds }
            )
        }
    }

    private fun isCurrentSourceReader(): Boolean =
        overlayStack.lastOrNull() == readerDestination && overlayIndex == overlayStack.lastIndex
}
