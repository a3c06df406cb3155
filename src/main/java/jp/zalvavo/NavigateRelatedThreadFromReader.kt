/*
 * Moves an open reader overlay to a related thread by handing this reader's thread id and route
 * key to navigateRelatedThread. The first lambda lets the navigation check that this reader is
 * still topmost at its slot. The second lambda receives the new route key and any pending favorite
 * change, and rewrites the reader in place.
 */
package jp.zalvavo

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import jp.zalvavo.core.database.v2.V2FavoriteThreadRow
import jp.zalvavo.core.debug.AppReaderNavigationDiagnostics

internal suspend fun navigateRelatedThreadFromReader(
    readerDestination: OverlayDestination.Reader,
    overlayStack: SnapshotStateList<OverlayDestination>,
    overlayIndex: Int,
    readerSlideDirection: MutableState<ReaderSlideDirection>,
    readerFavoriteIds: List<String>,
    readerNavigationDiagnostics: AppReaderNavigationDiagnostics,
    appContainer: BsAppContainer,
    context: Context,
    favoriteThreadRows: State<List<V2FavoriteThreadRow>>,
    autoFavoriteNextThread: State<Boolean>,
    autoUnfavoritePreviousThread: State<Boolean>,
    nextThreadId: String,
    nextThreadTitle: String?,
    forceExitFromLast20: Boolean
) {
    navigateRelatedThread(
        readerNavigationDiagnostics,
        appContainer,
        context,
        favoriteThreadRows,
        autoFavoriteNextThread,
        autoUnfavoritePreviousThread,
        readerDestination.threadId,
        readerDestination.threadRouteKey,
        nextThreadId,
        forceExitFromLast20,
        // True while this reader is still the topmost overlay at its original index
        { overlayStack.lastOrNull() == readerDestination && overlayIndex == overlayStack.lastIndex },
        { routeKey, pendingFavoriteChange ->
            readerSlideDirection.value = ReaderSlideDirection.None
            // Falls back to a fixed label when the next thread's title is unknown.
            val threadTitle = nextThreadTitle ?: "スレッド"
            // Keeps an existing patrol anchor. Otherwise the thread being left becomes the anchor
            // only if it is among the reader favorites; if not, the anchor is null.
            val anchorThreadId = readerDestination.patrolAnchorThreadId ?: readerDestination.threadId.takeIf { it in readerFavoriteIds }
            // Overwrites the entry at the same index, so the stack depth is unchanged. It also
            // clears initialResponseNo for the new thread.
            overlayStack[overlayIndex] = readerDestination.copy(
                threadId = nextThreadId,
                threadTitle = threadTitle,
                threadRouteKey = routeKey,
                initialResponseNo = null,
                pendingFavoriteChange = pendingFavoriteChange,
                patrolAnchorThreadId = anchorThreadId
            )
        }
    )
}
