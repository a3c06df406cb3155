/*
 * Moves a response filter overlay to a related thread through navigateRelatedThread. Its stack
 * entry is replaced in place with a copy naming the target thread, the route key and the returned
 * pending favorite change, which ResponseFilterPendingFavoriteChange applies later. Unlike the
 * reader variant, it sets no slide direction or patrol anchor.
 */
package jp.zalvavo

import android.content.Context
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import jp.zalvavo.core.database.v2.V2FavoriteThreadRow
import jp.zalvavo.core.debug.AppReaderNavigationDiagnostics

private class ResponseFilterRelatedThreadNavigation(
    private val destination: OverlayDestination,
    private val overlayStack: SnapshotStateList<OverlayDestination>,
    private val overlayIndex: Int,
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
        // These are read from the constructor's destination, so they still describe the source
        // thread after replacement; the casts require a ResponseFilterReader and throw otherwise.
        val sourceThreadId = (destination as OverlayDestination.ResponseFilterReader).threadId
        val sourceThreadRouteKey = (destination as OverlayDestination.ResponseFilterReader).threadRouteKey
        // A null uri returns while the threadId argument is evaluated, and nothing navigates.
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
            overlayStack[overlayIndex] = (destination as OverlayDestination.ResponseFilterReader).copy(
                threadId = uri,
                threadTitle = title ?: "スレッド",
                threadRouteKey = targetThreadRouteKey,
                pendingFavoriteChange = pendingFavoriteChange
            )
        }
    }

    /**
     * Both the top entry and the index must match, so an equal destination elsewhere in the stack
     * does not count as visible.
     */
    private fun isCurrentSourceReader(): Boolean =
        overlayStack.lastOrNull() == destination && overlayIndex == overlayStack.lastIndex
}
