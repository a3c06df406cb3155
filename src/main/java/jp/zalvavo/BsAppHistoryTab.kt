/*
 * Root tab 2, History: the recently opened threads a page of 100 at a time, newest first, with
 * deleting (history only, or with the cached responses) and favoriting; tapping an entry opens it
 * in the tab's own inline reader, which moves to related threads in place and applies a pending
 * next-thread favorite change once the target is on screen.
 */
package jp.zalvavo

import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.platform.LocalContext
import jp.zalvavo.feature.history.HistoryScreen
import jp.zalvavo.feature.history.toHistoryThreadUi
import jp.zalvavo.feature.threadreader.PendingNextThreadFavoriteChange
import jp.zalvavo.feature.threadreader.ThreadReaderScreen
import kotlinx.coroutines.launch

/** The history page size of ThreadRepository.observeHistoryThreads(page). */
private const val HISTORY_PAGE_SIZE = 100

/**
 * Shows either the inline reader or the paged history list, never both: while a thread id is
 * selected, the reader branch composes and returns early, so HistoryScreen is left out of that
 * composition pass.
 */
@Composable
internal fun HistoryTab(
    container: BsAppContainer,
    selectedIndex: MutableState<Int>,
    overlayStack: SnapshotStateList<OverlayDestination>,
) {
    val context = LocalContext.current
    // Coroutines started here are cancelled when HistoryTab leaves the composition, including
    // favorite toggles, deletions and related-thread moves that are still running.
    val scope = rememberCoroutineScope()
    val repository = container.threadRepository
    val settings = container.settingsRepository

    // The page number is 1-based and saveable, so it survives configuration changes and
    // recreation; page count and rows are derived from it below.
    val selectedHistoryPage = rememberSaveable { mutableStateOf(1) }
    // pageInfo stays null until the flow first emits, so totalCount reads as 0 and the page count
    // as 0 during that time.
    val pageInfo by remember { repository.observeHistoryPageInfo() }.collectAsState(initial = null)
    val totalCount = pageInfo?.totalCount ?: 0
    // Ceiling division: 250 entries give (250 + 99) / 100 = 3 pages, 100 give 1, and 0 give 0.
    val historyTotalPages = (totalCount + HISTORY_PAGE_SIZE - 1) / HISTORY_PAGE_SIZE
    // Reruns only when the page count changes, for example when a deletion drops the total from
    // 201 to 150 (3 pages to 2), handing the new count and the page state to clampHistoryPage.
    LaunchedEffect(historyTotalPages) { clampHistoryPage(historyTotalPages, selectedHistoryPage) }
    // Keyed on the page value, so each page change builds a new flow and collectAsState switches
    // to it; the list is empty until that flow's first emission.
    val historyRows by remember(selectedHistoryPage.value) {
        repository.observeHistoryThreads(selectedHistoryPage.value)
    }.collectAsState(initial = emptyList())
    // The UI mapping reruns only when a new row list arrives, not on every recomposition.
    val historyThreads = remember(historyRows) { historyRows.map { it.toHistoryThreadUi() } }

    // The inline reader.
    val selectedHistoryThreadId = rememberSaveable { mutableStateOf<String?>(null) }
    // Placeholder title for the reader; every selection from the list overwrites it.
    val selectedHistoryThreadTitle = rememberSaveable { mutableStateOf("スレッド") }
    val selectedHistoryThreadRouteKey = rememberSaveable { mutableStateOf<Long?>(null) }
    val selectedHistoryBoardName = rememberSaveable { mutableStateOf<String?>(null) }
    // Unlike the fields above, this is plain remember, so a pending favorite change does not
    // survive recreation the way the selected thread does.
    val historyFavoriteChange = remember { mutableStateOf<PendingNextThreadFavoriteChange?>(null) }
    // Read once into locals so the effect keys, the branch test and the reader all use the same
    // values in this pass.
    val historyReaderId = selectedHistoryThreadId.value
    val historyReaderRouteKey = selectedHistoryThreadRouteKey.value
    // Restarts whenever the tab, the overlay count, the reader's thread or route key, or the
    // pending change changes, and each run passes the current values to applyPendingHistoryChange.
    LaunchedEffect(selectedIndex.value, overlayStack.size, historyReaderId, historyReaderRouteKey, historyFavoriteChange.value) {
        applyPendingHistoryChange(
            overlayStack, historyFavoriteChange.value, historyReaderId, historyReaderRouteKey, selectedIndex, container, context,
        )
    }

    // A selected thread id switches this tab from the list to the inline reader.
    if (historyReaderId != null) {
        // Remembered without a key, so the flow is created once each time this branch enters
        // composition and is dropped when the reader closes.
        val favoriteThreadRows = remember { container.favoriteGroupRepository.observeAllFavoriteThreads() }
            .collectAsState(initial = emptyList())
        // Passed on as State holders instead of read values, so openRelatedThreadFromHistory gets
        // the holders and not a value copied at this composition.
        val autoFavoriteNextThread = settings.autoFavoriteNextThread.collectAsState()
        val autoUnfavoritePreviousThread = settings.autoUnfavoritePreviousThread.collectAsState()
        val ngDisplayMode by settings.ngDisplayMode.collectAsState()
        val longResponseCollapseThreshold by settings.longResponseCollapseThreshold.collectAsState()
        val replyTreeDisplayMode by settings.replyTreeDisplayMode.collectAsState()
        val readerInitialPosition by settings.readerInitialPosition.collectAsState()
        val readerHeaderPreference by settings.readerHeaderPreference.collectAsState()
        val normalReaderPosition by settings.normalReaderPosition.collectAsState()
        // Keyed on the thread id, so the response filter text starts empty again whenever the
        // reader moves to another thread.
        var filterQuery by remember(historyReaderId) { mutableStateOf("") }
        // Clearing the id brings the list back on the next composition, and clearing the pending
        // change keeps it from carrying over to the next thread opened.
        val closeReader = {
            selectedHistoryThreadId.value = null
            historyFavoriteChange.value = null
        }
        // Enabled only while no overlay is open; with overlays on the stack, system back is left
        // to other handlers and the reader stays open.
        BackHandler(enabled = overlayStack.isEmpty(), onBack = closeReader)
        // Unlike ReaderOverlay, filter text changes are kept in the local filterQuery and fed back
        // in, so this reader filters in place instead of pushing a ResponseFilterReader overlay.
        ThreadReaderScreen(
            threadId = historyReaderId,
            threadTitle = selectedHistoryThreadTitle.value,
            boardName = selectedHistoryBoardName.value,
            threadRouteKey = historyReaderRouteKey,
            initialResponseNo = null,
            isPatrol = false,
            repository = repository,
            debugEventSink = container.debugLogRepository,
            onBack = closeReader,
            onResponseFilterQueryChange = { filterQuery = it },
            onBodyUrlClick = { url -> scope.launch { openBodyLink(container, context, overlayStack, OverlaySource.History, url) } },
            onRelatedThread = { threadId, title, isNext ->
                scope.launch {
                    // Receives the selection holders, so a move to a related thread can replace
                    // this reader's id, title and pending change in place instead of opening an
                    // overlay.
                    openRelatedThreadFromHistory(
                        container, context, favoriteThreadRows, autoFavoriteNextThread, autoUnfavoritePreviousThread,
                        historyReaderId, selectedHistoryThreadRouteKey, overlayStack, selectedIndex,
                        selectedHistoryThreadId, selectedHistoryThreadTitle, historyFavoriteChange,
                        threadId, title, isNext,
                    )
                }
            },
            ngDisplayMode = ngDisplayMode,
            longResponseCollapseThreshold = longResponseCollapseThreshold,
            replyTreeDisplayMode = replyTreeDisplayMode,
            readerInitialPosition = readerInitialPosition,
            readerHeaderPreference = readerHeaderPreference,
            sessionResumePosition = normalReaderPosition,
            quickBarGuide = container.settingsRepository::consumeShouldShowReaderQuickBarGuide,
            filterQuery = filterQuery,
        )
        // Ends the reader branch so the list below is not composed.
        return
    }

    // The selection handler writes title, route key and board before the id, and clears any
    // pending change from an earlier reader session.
    HistoryScreen(
        historyThreads = historyThreads,
        page = selectedHistoryPage.value,
        pageCount = historyTotalPages,
        totalCount = totalCount,
        onPageChanged = { selectedHistoryPage.value = it },
        onThreadSelected = { thread ->
            selectedHistoryThreadTitle.value = thread.title
            selectedHistoryThreadRouteKey.value = thread.threadRouteKey
            selectedHistoryBoardName.value = thread.boardName
            historyFavoriteChange.value = null
            selectedHistoryThreadId.value = thread.threadId
        },
        onThreadFavoriteToggle = { thread ->
            scope.launch {
                // The trailing lambda shows a toast saying the target favorite group has reached
                // 100 threads; toggleHistoryFavorite decides when to call it.
                toggleHistoryFavorite(container, thread) {
                    Toast.makeText(context, "登録先のお気に入りグループは100スレに達しています。板の設定を変更するか、不要なお気に入りを解除してください。", Toast.LENGTH_SHORT).show()
                }
            }
        },
        onDeleteHistoryThreads = { threadIds, deleteCache ->
            scope.launch { deleteHistoryThreads(container, threadIds, deleteCache) }
        },
        sink = container.debugLogRepository,
    )
}
