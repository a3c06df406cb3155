/*
 * Home-tab counterpart of the favorites reader navigation. It passes navigateRelatedThread the
 * home reader's id, its current route key, a visibility check and a callback that stores the
 * chosen thread's id, title, route key and pending favorite change. Unlike the favorites version
 * it keeps no thread list, snapshot or anchor. Its route key also has no fallback, so a null
 * selectedHomeThreadRouteKey is passed on unchanged.
 */
package jp.zalvavo

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import jp.zalvavo.core.database.v2.V2FavoriteThreadRow
import jp.zalvavo.core.debug.AppReaderNavigationDiagnostics
import jp.zalvavo.feature.threadreader.PendingNextThreadFavoriteChange

internal class HomeFavoriteNavigation(
    private val homeReaderId: String?,
    private val selectedHomeThreadRouteKey: MutableState<Long?>,
    private val overlayStack: SnapshotStateList<OverlayDestination>,
    private val selectedIndex: MutableState<Int>,
    private val selectedHomeThreadId: MutableState<String?>,
    private val selectedHomeThreadTitle: MutableState<String?>,
    private val homeFavoriteChange: MutableState<PendingNextThreadFavoriteChange?>,
    private val readerNavigationDiagnostics: AppReaderNavigationDiagnostics,
    private val appContainer: BsAppContainer,
    private val context: Context,
    private val favoriteThreadRows: State<List<V2FavoriteThreadRow>>,
    private val autoFavoriteNextThread: State<Boolean>,
    private val autoUnfavoritePreviousThread: State<Boolean>,
) {
    suspend operator fun invoke(
        threadId: String,
        threadTitle: String?,
        isManualNavigation: Boolean,
    ) {
        // With no home reader open the call returns before any state is touched.
        val readerId = homeReaderId ?: return
        // The visibility check needs the home tab (index 0), the selected home thread equal to
        // readerId and no overlays. updateReaderState then sets the selected id to threadId, so
        // after a hop to a different thread that same check no longer matches readerId. A null
        // title is stored as the default label.
        navigateRelatedThread(
            navigationDiagnostics = readerNavigationDiagnostics,
            appContainer = appContainer,
            context = context,
            favoriteThreadRows = favoriteThreadRows,
            favoriteAutoFavoriteNextThread = autoFavoriteNextThread,
            favoriteAutoUnfavoritePreviousThread = autoUnfavoritePreviousThread,
            readerId = readerId,
            currentRouteKey = selectedHomeThreadRouteKey.value,
            threadId = threadId,
            isManualNavigation = isManualNavigation,
            isCurrentReaderVisible = {
                // Tab index 0 is the home tab.
                selectedIndex.value == 0 &&
                    selectedHomeThreadId.value == readerId &&
                    overlayStack.isEmpty()
            },
            updateReaderState = { nextRouteKey, homeChange ->
                selectedHomeThreadId.value = threadId
                selectedHomeThreadTitle.value = threadTitle ?: "スレッド"
                selectedHomeThreadRouteKey.value = nextRouteKey
                homeFavoriteChange.value = homeChange
            },
        )
    }
}
