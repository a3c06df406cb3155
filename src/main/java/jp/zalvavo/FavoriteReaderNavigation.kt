/*
 * Moves the favorites-tab reader to a related thread by handing navigateRelatedThread the shared
 * Compose state it needs. That state is the route key to start from, a check that this reader is
 * on screen, and a callback that writes the chosen thread into the reader's state holders. The id
 * list, thread map and entry are plain values captured at construction, so the callback writes
 * whatever they held then. The MutableState holders are shared with the UI and are read or written
 * at call time. Nothing happens when no favorites reader is open.
 */
package jp.zalvavo

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import jp.zalvavo.core.database.v2.V2FavoriteThreadRow
import jp.zalvavo.core.debug.AppReaderNavigationDiagnostics
import jp.zalvavo.feature.favorites.FavoriteThreadUi
import jp.zalvavo.feature.threadreader.PendingNextThreadFavoriteChange

internal class FavoriteReaderNavigation(
    private val favoriteReaderId: String?,
    private val favoriteEntry: FavoriteThreadUi?,
    private val selectedFavoriteThreadRouteKey: MutableState<Long?>,
    private val overlayStack: SnapshotStateList<OverlayDestination>,
    private val selectedIndex: MutableState<Int>,
    private val selectedFavoriteThreadId: MutableState<String?>,
    private val effectiveFavoriteThreadIds: List<String>,
    private val favoriteThreadMap: Map<String, FavoriteThreadUi>,
    private val favoriteReaderThreadIds: MutableState<List<String>>,
    private val favoriteReaderThreadSnapshot: MutableState<Map<String, FavoriteThreadUi>>,
    private val favoriteReaderAnchorThreadId: MutableState<String?>,
    private val selectedFavoriteThreadTitle: MutableState<String?>,
    private val favoriteFavoriteChange: MutableState<PendingNextThreadFavoriteChange?>,
    private val readerNavigationDiagnostics: AppReaderNavigationDiagnostics,
    private val appContainer: BsAppContainer,
    private val context: Context,
    private val favoriteThreadRows: State<List<V2FavoriteThreadRow>>,
    private val autoFavoriteNextThread: State<Boolean>,
    private val autoUnfavoritePreviousThread: State<Boolean>,
) {
    /**
     * The title and manual-navigation flag are only forwarded: the flag goes to
     * navigateRelatedThread, and the title is used when updateReaderState runs.
     */
    suspend operator fun invoke(
        threadId: String,
        threadTitle: String?,
        isManualNavigation: Boolean,
    ) {
        // A null favoriteReaderId means no favorites reader is open, so the call returns before
        // touching any state.
        val readerId = favoriteReaderId ?: return
        // The current route key prefers the one already chosen for the selected favorite and falls
        // back to the entry's own key, so the first hop starts from the opened favorite. The
        // update callback replaces the reader's id list with the current effective list and merges
        // matching threads into the existing snapshot. Threads already captured stay even if they
        // left the list, and on a duplicate key the fresh map wins because its entries are added
        // last. A null title becomes the default label.
        navigateRelatedThread(
            navigationDiagnostics = readerNavigationDiagnostics,
            appContainer = appContainer,
            context = context,
            favoriteThreadRows = favoriteThreadRows,
            favoriteAutoFavoriteNextThread = autoFavoriteNextThread,
            favoriteAutoUnfavoritePreviousThread = autoUnfavoritePreviousThread,
            readerId = readerId,
            currentRouteKey = selectedFavoriteThreadRouteKey.value ?: favoriteEntry?.threadRouteKey,
            threadId = threadId,
            isManualNavigation = isManualNavigation,
            isCurrentReaderVisible = {
                // Tab index 1 is the favorites tab.
                selectedIndex.value == 1 &&
                    selectedFavoriteThreadId.value == readerId &&
                    overlayStack.isEmpty()
            },
            updateReaderState = { nextRouteKey, favoriteChange ->
                favoriteReaderThreadIds.value = effectiveFavoriteThreadIds
                favoriteReaderThreadSnapshot.value = favoriteReaderThreadSnapshot.value +
                    favoriteThreadMap.filterKeys { it in effectiveFavoriteThreadIds }
                // Keep an existing anchor; otherwise anchor on the reader's thread when it is in the list.
                favoriteReaderAnchorThreadId.value = favoriteReaderAnchorThreadId.value
                    ?: readerId.takeIf { it in effectiveFavoriteThreadIds }
                selectedFavoriteThreadId.value = threadId
                selectedFavoriteThreadTitle.value = threadTitle ?: "スレッド"
                selectedFavoriteThreadRouteKey.value = nextRouteKey
                favoriteFavoriteChange.value = favoriteChange
            },
        )
    }
}
