/*
 * Moves a response-filter reader overlay to a related thread through navigateRelatedThread, in the
 * same way as the reader variant. The destination is cast to ResponseFilterReader to supply the
 * thread id and route key. Once navigation hands back the new route key and pending favorite
 * change, a copy of it replaces the entry at the same stack index.
 */
package jp.zalvavo

import android.content.Context
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import jp.zalvavo.core.database.v2.V2FavoriteThreadRow
import jp.zalvavo.core.debug.AppReaderNavigationDiagnostics

internal suspend fun navigateRelatedThreadFromResponseFilter(
    destination: OverlayDestination,
    overlayStack: SnapshotStateList<OverlayDestination>,
    overlayIndex: Int,
    readerNavigationDiagnostics: AppReaderNavigationDiagnostics,
    appContainer: BsAppContainer,
    context: Context,
    favoriteThreadRows: State<List<V2FavoriteThreadRow>>,
    autoFavoriteNextThread: State<Boolean>,
    autoUnfavoritePreviousThread: State<Boolean>,
    nextThreadId: String,
    nextThreadTitle: String?,
    forceExitFromLast20: Boolean,
) {
    // The destination must be a ResponseFilterReader, or the cast throws ClassCastException.
    // Unlike the reader path, no slide direction or patrol anchor is updated.
    navigateRelatedThread(
        readerNavigationDiagnostics,
        appContainer,
        context,
        favoriteThreadRows,
        autoFavoriteNextThread,
        autoUnfavoritePreviousThread,
        (destination as OverlayDestination.ResponseFilterReader).threadId,
        destination.threadRouteKey,
        nextThreadId,
        forceExitFromLast20,
        // True while this destination is still the topmost overlay at its original index
        { overlayStack.lastOrNull() == destination && overlayIndex == overlayStack.lastIndex },
        { routeKey, pendingFavoriteChange ->
            overlayStack[overlayIndex] = (destination as OverlayDestination.ResponseFilterReader).copy(
                threadId = nextThreadId,
                threadTitle = nextThreadTitle ?: "スレッド",
                threadRouteKey = routeKey,
                pendingFavoriteChange = pendingFavoriteChange,
            )
        },
    )
}
