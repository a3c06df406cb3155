/*
 * The thread reader: ThreadReaderScreen loads the thread (cached responses first, then a refresh),
 * keeps the fetch state and hands the responses to ThreadReaderContent, which draws the list with
 * ResponseItemContent, the reply and anchor popups, and the reader's controls.
 */
package jp.zalvavo.feature.threadreader

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import android.content.Intent
import android.net.Uri
import jp.zalvavo.core.designsystem.SpotlightGuideOverlay
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import jp.zalvavo.core.database.ResponseAnchorRow
import jp.zalvavo.core.database.ResponseRow
import jp.zalvavo.core.debug.DebugEventSink
import jp.zalvavo.core.designsystem.BsFavoriteButton
import jp.zalvavo.core.designsystem.BsRefreshButton
import jp.zalvavo.core.designsystem.LocalBsSemanticColors
import jp.zalvavo.core.model.resolveResponseMarks
import jp.zalvavo.core.repository.ThreadRepository
import jp.zalvavo.core.repository.readerPage
import jp.zalvavo.core.settings.LongResponseCollapseThreshold
import jp.zalvavo.core.settings.NgDisplayMode
import jp.zalvavo.core.settings.ReaderHeaderPreference
import jp.zalvavo.core.settings.ReaderInitialPosition
import jp.zalvavo.core.settings.ReaderResumePosition
import jp.zalvavo.core.settings.ReaderTitleMode
import jp.zalvavo.core.settings.ReplyTreeDisplayMode
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Reader of one thread. Settings come as values; sessionResumePosition is the normal or patrol
 * resume setting, as the host chooses. onRelatedThread opens the previous (isNext false) or next
 * thread of the series.
 */
@Composable
fun ThreadReaderScreen(
    threadId: String,
    threadTitle: String?,
    boardName: String?,
    threadRouteKey: Long?,
    initialResponseNo: Int?,
    isPatrol: Boolean,
    repository: ThreadRepository,
    debugEventSink: DebugEventSink,
    onBack: () -> Unit,
    onResponseFilterQueryChange: (String) -> Unit,
    onBodyUrlClick: ((String) -> Unit)?,
    onRelatedThread: (threadId: String, title: String?, isNext: Boolean) -> Unit,
    modifier: Modifier = Modifier,
    ngDisplayMode: NgDisplayMode = NgDisplayMode.Collapsed,
    longResponseCollapseThreshold: LongResponseCollapseThreshold = LongResponseCollapseThreshold.Off,
    replyTreeDisplayMode: ReplyTreeDisplayMode = ReplyTreeDisplayMode.ResponseOrder,
    readerInitialPosition: ReaderInitialPosition = ReaderInitialPosition.Head,
    readerHeaderPreference: ReaderHeaderPreference = ReaderHeaderPreference(ReaderTitleMode.Normal),
    sessionResumePosition: ReaderResumePosition = ReaderResumePosition.Previous,
    filterQuery: String = "",
    suppressInitialSync: Boolean = false,
    responseFilterOverlayMode: Boolean = false,
    quickBarGuide: () -> Boolean = { false },
) {
    // Every holder below is remembered with threadId as key, so opening another thread in the same
    // composition starts from fresh fetch state, empty caches and a new generation count.
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val errorMessage = remember(threadId) { mutableStateOf<String?>(null) }
    val isRefreshing = remember(threadId) { mutableStateOf(false) }
    val loadingDirection = remember(threadId) { mutableStateOf<LoadingDirection?>(null) }
    // The refresh in progress, as a deferred Int; it is passed with refreshOwner to each refresh
    // entry point (open, tail and manual).
    val activeRefresh = remember(threadId) { mutableStateOf<CompletableDeferred<Int>?>(null) }
    val refreshOwner = remember(threadId) { mutableStateOf<Job?>(null) }
    val confirmedEmptyOnRefresh = remember(threadId) { mutableStateOf(false) }
    val startedAtLatestOnOpen = remember(threadId) { mutableStateOf(false) }
    // Starts null on each thread; it is handed to the open, tail and manual refreshes.
    val confirmedLatestTailPageOnOpen = remember(threadId) { mutableStateOf<Int?>(null) }
    val cachedResponseRows = remember(threadId) { mutableStateOf<List<ResponseRow>>(emptyList()) }
    val cachedAnchorRows = remember(threadId) { mutableStateOf<List<ResponseAnchorRow>>(emptyList()) }
    val cachedResponseCount = remember(threadId) { mutableIntStateOf(0) }
    // The highest cached response number at open, not the count; it stays 0 when nothing was
    // cached and is later used to tell cached responses from newer ones.
    val cachedMaxAtOpen = remember(threadId) { mutableIntStateOf(0) }
    // Starts at 0; the NG evaluation effect below runs only once this is above 0.
    val refreshGeneration = remember(threadId) { mutableIntStateOf(0) }
    val viewportResponseNos = remember(threadId) { mutableStateOf<List<Int>>(emptyList()) }
    val lastViewedAtOpen = remember(threadId) { mutableStateOf<Int?>(null) }
    val snapshotLoaded = remember(threadId) { mutableStateOf(false) }
    // True from the first composition until the opening sequence below finishes, so paging, the
    // empty message and tail refresh wait for it.
    val initialSyncPending = remember(threadId) { mutableStateOf(true) }
    // Response numbers with a fetch in flight; fetchReferenced adds to it so the same number is
    // not requested twice while pending.
    val loadingAnchorTargets = remember(threadId) { mutableStateOf<Set<Int>>(emptySet()) }
    // Kept as a State object rather than delegated, because the refresh functions receive the
    // holder itself.
    val observedResponseRows = remember(threadId) { repository.observeResponses(threadId) }.collectAsState(emptyList())
    val observedAnchorRows by remember(threadId) { repository.observeAnchors(threadId) }.collectAsState(emptyList())
    val threadMeta by remember(threadId) { repository.observeThreadMeta(threadId) }.collectAsState(null)
    val marks by remember(threadId) { repository.observeResponseMarks(threadId) }.collectAsState(emptyList())

    // Keyed on threadId, so the disposable built from refreshOwner is disposed when the thread
    // changes or the screen leaves composition.
    DisposableEffect(threadId) { RefreshJobDisposable(refreshOwner) }

    // The opening sequence, once per thread: read the cached snapshot, mark the thread opened,
    // then (unless skipped) refresh, fetch the explicit response's page and supplement relations;
    // initialSyncPending is cleared at the end.
    LaunchedEffect(threadId) {
        // runReaderFetchCatching yields a Result here; a failed cache read becomes null and the
        // reader keeps its empty cache values.
        val snapshot = runReaderFetchCatching { repository.getCachedThreadSnapshot(threadId) }.getOrNull()
        if (snapshot != null) {
            cachedResponseRows.value = snapshot.responseRows
            cachedAnchorRows.value = snapshot.anchorRows
            cachedResponseCount.intValue = snapshot.responseCount
            // Example: cached rows numbered 1 to 50 with gaps give 50; no rows give 0 through the
            // elvis.
            cachedMaxAtOpen.intValue = snapshot.responseRows.maxOfOrNull { it.responseNo } ?: 0
            // A null last-viewed number means there is no saved position to resume.
            lastViewedAtOpen.value = snapshot.lastViewedResponseNo
        }
        // True only on a first visit with nothing to resume: no explicit response, the Latest
        // setting, no cached rows and no saved position; ThreadReaderContent receives it as
        // openAtLatestBeforeSync.
        startedAtLatestOnOpen.value = initialResponseNo == null &&
            readerInitialPosition == ReaderInitialPosition.Latest &&
            cachedMaxAtOpen.intValue == 0 && lastViewedAtOpen.value == null
        // Set only after the cached values above, because the opening-position effect in
        // ThreadReaderContent returns early until this is true and must then see the cache.
        snapshotLoaded.value = true
        // Its Result is dropped, so a failure here does not stop the opening sequence.
        runReaderFetchCatching { repository.markThreadOpened(threadId, threadRouteKey) }
        // The host can suppress the sync outright; otherwise the patrol rule decides from the
        // snapshot's known total and loaded count, which become null and 0 without a snapshot.
        val skipSync = suppressInitialSync || shouldSuppressPatrolInitialSync(
            isPatrol = isPatrol,
            knownTotalResponses = snapshot?.knownTotalResponses,
            loadedResponseCount = snapshot?.responseCount ?: 0,
        )
        if (!skipSync) {
            runReaderFetchCatching {
                // Runs in this effect's coroutine, so the steps below start only after the opening
                // refresh returns or fails.
                refreshOnOpen(
                    repository, threadId, initialResponseNo, lastViewedAtOpen, sessionResumePosition,
                    viewportResponseNos, activeRefresh, refreshOwner, isRefreshing, confirmedEmptyOnRefresh,
                    startedAtLatestOnOpen, loadingDirection, confirmedLatestTailPageOnOpen, cachedResponseRows,
                    cachedAnchorRows, cachedResponseCount, observedResponseRows, refreshGeneration,
                )
            }.onSuccess {
                // Success clears any earlier error; failure stores the error's message, or a fixed
                // text when the message is null, with a reason tag for the debug sink.
                clearReaderError(
                    debugEventSink, scope, errorMessage, threadId, isRefreshing, loadingDirection,
                    suppressInitialSync, responseFilterOverlayMode, reason = "open_refresh_success",
                )
            }.onFailure { error ->
                setReaderError(
                    debugEventSink, scope, errorMessage, threadId, suppressInitialSync, responseFilterOverlayMode,
                    isRefreshing, loadingDirection, message = error.message ?: "スレッドの取得に失敗しました",
                    reason = "open_refresh_failure", throwable = error,
                )
            }
            // Only for an explicit response number; its page is fetched after the refresh and a
            // failure is dropped.
            if (initialResponseNo != null) {
                runReaderFetchCatching { fetchInitialResponsePage(repository, threadId, initialResponseNo) }
            }
            // Its outcome is dropped like the page fetch above.
            runReaderFetchCatching { supplementRelations(repository, threadId) }
        }
        // Reached whether the sync ran or was skipped, so the reader leaves the pending state in
        // both paths.
        initialSyncPending.value = false
    }
    // Keyed on the generation, so it reruns each time refreshGeneration changes; the initial 0 is
    // skipped.
    LaunchedEffect(threadId, refreshGeneration.intValue) {
        if (refreshGeneration.intValue > 0) runReaderFetchCatching { repository.ensureNgEvaluated(threadId) }
    }

    // The observed flows start as empty lists, so the cached snapshot rows fill the reader until
    // the database flow delivers rows.
    val rows = observedResponseRows.value.ifEmpty { cachedResponseRows.value }
    val anchorRows = observedAnchorRows.ifEmpty { cachedAnchorRows.value }
    // Rebuilt only when the row or anchor list instance changes.
    val responses = remember(rows, anchorRows) { toResponseUi(rows, anchorRows) }
    // Numbers already in flight are filtered out, and the rest are added to loadingAnchorTargets
    // before launching, so another call arriving before the fetch completes skips them.
    val fetchReferenced: (List<Int>) -> Unit = { responseNos ->
        val pending = responseNos.filter { it !in loadingAnchorTargets.value }
        if (pending.isNotEmpty()) {
            loadingAnchorTargets.value = loadingAnchorTargets.value + pending
            scope.launch {
                FetchPendingResponses(
                    pending, repository, threadId, loadingAnchorTargets, debugEventSink, scope, errorMessage,
                    isRefreshing, loadingDirection, suppressInitialSync, responseFilterOverlayMode,
                )()
            }
        }
    }
    // The content counts as ready when isThreadContentReady says so or, in the argument below, as
    // soon as any response exists.
    val ready = isThreadContentReady(
        hadCachedResponses = cachedMaxAtOpen.intValue > 0,
        responseCount = responses.size,
        initialSyncPending = initialSyncPending.value,
        hasError = errorMessage.value != null,
        confirmedEmpty = confirmedEmptyOnRefresh.value,
    )
    // Marks are resolved against the current anchors; a color change is queued in the repository
    // and its result shown with the Android context.
    val marksState = ResponseMarksUiState(
        resolved = resolveResponseMarks(marks, anchorRows),
        onChange = { responseNo, color ->
            scope.launch { showMarkSaveResult(repository.enqueueResponseMarkChange(threadId, responseNo, color), context) }
        },
    )
    // Every composable under ThreadReaderContent, including the items and popups, reads the marks
    // from LocalResponseMarks.
    CompositionLocalProvider(LocalResponseMarks provides marksState) {
        // Stored thread metadata wins over the values the host passed; the title falls back to the
        // passed title and then to an empty string.
        ThreadReaderContent(
            threadId = threadId,
            title = threadMeta?.title ?: threadTitle.orEmpty(),
            boardName = threadMeta?.boardName ?: boardName,
            responses = responses,
            totalResponses = threadMeta?.totalResponses,
            isFavorite = threadMeta?.isFavorite == true,
            previousThread = threadMeta?.previousThreadId?.let { it to threadMeta?.previousThreadTitle },
            nextThread = threadMeta?.nextThreadId?.let { it to threadMeta?.nextThreadTitle },
            contentReady = ready || responses.isNotEmpty(),
            snapshotLoaded = snapshotLoaded.value,
            initialSyncPending = initialSyncPending.value,
            openAtLatestBeforeSync = startedAtLatestOnOpen.value,
            errorMessage = errorMessage.value,
            busy = isRefreshing.value || loadingDirection.value != null,
            cachedMaxAtOpen = cachedMaxAtOpen.intValue,
            lastViewedAtOpen = lastViewedAtOpen.value,
            initialResponseNo = initialResponseNo,
            readerInitialPosition = readerInitialPosition,
            readerHeaderPreference = readerHeaderPreference,
            sessionResumePosition = sessionResumePosition,
            ngDisplayMode = ngDisplayMode,
            longResponseCollapseThreshold = longResponseCollapseThreshold,
            replyTreeDisplayMode = replyTreeDisplayMode,
            initialFilterQuery = filterQuery,
            loadingAnchorTargets = loadingAnchorTargets.value,
            debugEventSink = debugEventSink,
            viewportResponseNos = viewportResponseNos,
            modifier = modifier,
            onBack = onBack,
            onResponseFilterQueryChange = onResponseFilterQueryChange,
            onBodyUrlClick = onBodyUrlClick,
            onRelatedThread = onRelatedThread,
            onFetchReferencedResponses = fetchReferenced,
            onSavePosition = { responseNo -> repository.enqueueReaderPositionSave(threadId, responseNo) },
            canLoadPage = loadingDirection.value == null && !isRefreshing.value,
            onLoadHeadPage = { page ->
                loadHeadPage(
                    loadingDirection, repository, threadId, debugEventSink, scope, errorMessage, isRefreshing,
                    suppressInitialSync, responseFilterOverlayMode, page,
                )
            },
            onLoadOlderLatestPage = { page ->
                loadOlderLatestPage(
                    loadingDirection, repository, threadId, debugEventSink, scope, errorMessage, isRefreshing,
                    suppressInitialSync, responseFilterOverlayMode, page,
                )
            },
            onRefreshAtTail = {
                runReaderFetchCatching {
                    // onRefreshAtTail is a suspend callback, so this refresh runs inside the
                    // paging collector's coroutine and that collector waits for it; its Result is
                    // dropped.
                    refreshOnTail(
                        repository, threadId, initialResponseNo, viewportResponseNos, activeRefresh, refreshOwner,
                        isRefreshing, confirmedEmptyOnRefresh, startedAtLatestOnOpen, loadingDirection, lastViewedAtOpen,
                        confirmedLatestTailPageOnOpen, cachedResponseRows, cachedAnchorRows, cachedResponseCount,
                        observedResponseRows, refreshGeneration,
                    )
                }
            },
            onRefresh = {
                scope.launch {
                    // Unlike the tail refresh, the manual refresh is launched on its own and gets
                    // the error holders to report its outcome.
                    manualRefresh(
                        repository, threadId, initialResponseNo, viewportResponseNos, activeRefresh, refreshOwner,
                        isRefreshing, confirmedEmptyOnRefresh, startedAtLatestOnOpen, loadingDirection, lastViewedAtOpen,
                        confirmedLatestTailPageOnOpen, cachedResponseRows, cachedAnchorRows, cachedResponseCount,
                        observedResponseRows, refreshGeneration, debugEventSink, scope, errorMessage,
                        suppressInitialSync, responseFilterOverlayMode,
                    )
                }
            },
            onToggleFavorite = {
                scope.launch {
                    // Receives the context as well as the error holders.
                    toggleFavorite(
                        repository, threadId, threadRouteKey, context, debugEventSink, scope, errorMessage,
                        suppressInitialSync, responseFilterOverlayMode, isRefreshing, loadingDirection,
                    )
                }
            },
            onMarkReadAndBack = {
                scope.launch { runReaderFetchCatching { markThreadReadAndBack(repository, threadId, responses, onBack) } }
            },
            // ✎ opens the thread's page outside the app, and the debug log probes its write URL.
            onOpenBrowser = threadMeta?.sourceUrl?.let { url ->
                {
                    // The page opens through an ACTION_VIEW intent, then the write-URL probe runs
                    // in the background with its Result dropped; the action is null, and the ✎
                    // button disabled, when the metadata has no source URL.
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    scope.launch { runReaderFetchCatching { probeWriteUrl(repository, threadId, url, null) } }
                }
            },
            quickBarGuide = quickBarGuide,
        )
    }
}

/** Rows and anchors of the database as the reader's responses, in response order. */
internal fun toResponseUi(rows: List<ResponseRow>, anchors: List<ResponseAnchorRow>): List<ResponseUi> {
    // Anchors grouped by the response that contains them, giving each response its own anchor list
    // below.
    val bySource = anchors.groupBy { it.sourceResponseNo }
    // Counts distinct source-target pairs per target, so repeated quotes from one response count
    // once: anchors 5→3, 5→3 and 7→3 give response 3 a refCount of 2.
    val refCounts = anchors
        .distinctBy { it.sourceResponseNo to it.targetResponseNo }
        .groupingBy { it.targetResponseNo }
        .eachCount()
    // Output is sorted by response number whatever order the rows arrive in; a response with no
    // anchors gets an empty list and a refCount of 0.
    return rows.sortedBy { it.responseNo }.map { row ->
        ResponseUi(
            number = row.responseNo,
            author = row.author.orEmpty(),
            postedAt = row.postedAtRaw.orEmpty(),
            body = row.bodyNormalized,
            anchors = bySource[row.responseNo].orEmpty().map { AnchorUi(it.anchorText, it.targetResponseNo) },
            refCount = refCounts[row.responseNo] ?: 0,
            hiddenByNg = row.hiddenByNg,
        )
    }
}

/** The latest-side page holding responseNo, counted from the newest page as 1. */
internal fun latestPageOf(responseNo: Int, totalResponses: Int): Int {
    // A total below 1 is treated as 1 so the page count is at least one page.
    val totalPages = readerPage(totalResponses.coerceAtLeast(1))
    // Pages counted back from the newest: if the total lands on reader page 4 and responseNo on
    // page 2, the result is 4 − 2 + 1 = 3; a number past the total still gives at least 1.
    return (totalPages - readerPage(responseNo) + 1).coerceAtLeast(1)
}

/**
 * The suppression covers the casts of the item content and key lookups to function types below.
 */
@Suppress("UNCHECKED_CAST")
@Composable
internal fun ThreadReaderContent(
    threadId: String,
    title: String,
    boardName: String?,
    responses: List<ResponseUi>,
    totalResponses: Int?,
    isFavorite: Boolean,
    previousThread: Pair<String, String?>?,
    nextThread: Pair<String, String?>?,
    contentReady: Boolean,
    snapshotLoaded: Boolean,
    initialSyncPending: Boolean,
    openAtLatestBeforeSync: Boolean,
    errorMessage: String?,
    busy: Boolean,
    cachedMaxAtOpen: Int,
    lastViewedAtOpen: Int?,
    initialResponseNo: Int?,
    readerInitialPosition: ReaderInitialPosition,
    readerHeaderPreference: ReaderHeaderPreference,
    sessionResumePosition: ReaderResumePosition,
    ngDisplayMode: NgDisplayMode,
    longResponseCollapseThreshold: LongResponseCollapseThreshold,
    replyTreeDisplayMode: ReplyTreeDisplayMode,
    initialFilterQuery: String,
    loadingAnchorTargets: Set<Int>,
    debugEventSink: DebugEventSink,
    viewportResponseNos: MutableState<List<Int>>,
    modifier: Modifier,
    onBack: () -> Unit,
    onResponseFilterQueryChange: (String) -> Unit,
    onBodyUrlClick: ((String) -> Unit)?,
    onRelatedThread: (String, String?, Boolean) -> Unit,
    onFetchReferencedResponses: (List<Int>) -> Unit,
    onSavePosition: (Int) -> Unit,
    canLoadPage: Boolean,
    onLoadHeadPage: suspend (Int) -> Unit,
    onLoadOlderLatestPage: suspend (Int) -> Unit,
    onRefreshAtTail: suspend () -> Unit,
    onRefresh: () -> Unit,
    onToggleFavorite: () -> Unit,
    onMarkReadAndBack: () -> Unit,
    onOpenBrowser: (() -> Unit)?,
    quickBarGuide: () -> Boolean,
) {
    // A new list state per thread, so another thread starts at the top before the opening jump.
    val listState = remember(threadId) { androidx.compose.foundation.lazy.LazyListState() }
    val focusManager = LocalFocusManager.current
    // Both diagnostics objects are rebuilt per thread with the same debug sink.
    val diagnostics = remember(threadId) { ReaderMarkerDiagnostics(debugEventSink) }
    val navigationDiagnostics = remember(threadId) { ReaderNavigationDiagnostics(debugEventSink) }
    // Two layout-coordinate slots, filled by the item content passed to ResponseItemContent.
    val diagnosticMarkers = remember(threadId) { arrayOfNulls<LayoutCoordinates>(2) }
    val revealedNgResponseNos = remember(threadId) { mutableStateOf<Set<Int>>(emptySet()) }
    val expandedLongResponseNos = remember(threadId) { mutableStateOf<Set<Int>>(emptySet()) }
    // Re-created when the host passes a new initial query, so the local filter follows the host's
    // query.
    val filterQuery = remember(threadId, initialFilterQuery) { mutableStateOf(initialFilterQuery) }
    val previousMarkerBounds = remember(threadId) { mutableStateOf<Rect?>(null) }
    val unreadMarkerBounds = remember(threadId) { mutableStateOf<Rect?>(null) }
    // Combined-tree reference page indexes already requested, so a popup does not ask for the same
    // page twice.
    val attemptedCombinedPages = remember(threadId) { mutableStateOf<Set<Int>>(emptySet()) }
    // Popup layers, lowest first; the scrim removes the top layer.
    val popupStack = remember(threadId) { mutableStateOf<List<ReaderPopupLayer>>(emptyList()) }
    val pendingOpeningRealign = remember(threadId) { mutableStateOf(false) }
    val initialJumpHandled = remember(threadId) { mutableStateOf(false) }
    // A response number a popup asked to jump to; the effect below keeps it until the jump happens
    // or cannot happen.
    val pendingPopupJumpResponseNo = remember(threadId) { mutableStateOf<Int?>(null) }
    // While true the paging collector ignores the list; it is read inside its snapshotFlow, so a
    // release re-checks paging without a scroll.
    val requestLock = remember(threadId) { mutableStateOf(false) }
    val lastRequestedHeadPage = remember(threadId) { mutableIntStateOf(0) }
    val lastRequestedLatestPage = remember(threadId) { mutableIntStateOf(0) }
    // Keys of the form "head:N" or "latest:N" for pages already requested, checked before each
    // paging request.
    val requestedPageKeys = remember(threadId) { mutableStateOf<Set<String>>(emptySet()) }
    val requestedMissingResponseNos = remember(threadId) { mutableStateOf<Set<Int>>(emptySet()) }
    val requestedMissingPageKeys = remember(threadId) { mutableStateOf<Set<String>>(emptySet()) }
    // The highest response number at which a tail refresh was last started; 0 until set.
    val tailRefreshedAt = remember(threadId) { mutableIntStateOf(0) }
    val scrollScope = rememberCoroutineScope()
    // Not keyed on threadId, unlike the holders above; it only feeds the guide overlay's
    // spotlight.
    val quickBarBounds = remember { mutableStateOf<Rect?>(null) }
    // quickBarGuide is called once, at first composition; later changes to its answer do not
    // reopen the guide.
    val showQuickBarGuide = remember { mutableStateOf(quickBarGuide()) }

    // The diagnostics hear the reader's lifecycle and its close.
    DisposableEffect(threadId) { ReaderNavCloseEffect(navigationDiagnostics) }
    // The lifecycle of the current owner; the effect below re-registers when it or the thread
    // changes.
    val diagnosticLifecycle = LocalLifecycleOwner.current.lifecycle
    DisposableEffect(threadId, diagnosticLifecycle) {
        // Every lifecycle event is recorded by name in the marker diagnostics.
        val observer = LifecycleEventObserver { _, event -> diagnostics.record("lifecycle", event.name) }
        diagnosticLifecycle.addObserver(observer)
        // The returned disposable is given the lifecycle and observer that were just added.
        ReaderMarkerObserverDisposable(diagnostics, diagnosticLifecycle, observer)
    }

    // Covers all responses, including ones the filter or NG setting hides, so popups and jump
    // checks can still find them.
    val responseMap = remember(responses) { responses.associateBy { it.number } }
    val query = filterQuery.value
    // Hidden mode drops NG responses; a non-empty query keeps only bodies containing it as a plain
    // case-sensitive substring.
    val items = remember(responses, ngDisplayMode, query) {
        responses.filter { response ->
            !(ngDisplayMode == NgDisplayMode.Hidden && response.hiddenByNg) &&
                (query.isEmpty() || response.body.contains(query))
        }
    }
    // Only the shown items, so popups can tell a hidden response from a missing one.
    val filteredResponseMap = remember(items) { items.associateBy { it.number } }
    val visibleNos = remember(items) { items.map { it.number } }
    // Resolved again when the saved position or the shown numbers change.
    val previousMarker = remember(lastViewedAtOpen, visibleNos) { resolvePreviousMarker(lastViewedAtOpen, visibleNos) }
    // The first shown response newer than the cache: cachedMaxAtOpen 50 and shown numbers 48, 49,
    // 51, 53 give 51; with nothing cached there is no unread marker.
    val unreadMarkerNo = if (cachedMaxAtOpen > 0) visibleNos.filter { it > cachedMaxAtOpen }.minOrNull() else null

    // The opening position: once responses are there, the list scrolls to the response the
    // position settings and the saved position pick.
    LaunchedEffect(threadId, snapshotLoaded, visibleNos.isEmpty(), initialSyncPending) {
        // Keyed on whether the list is empty rather than on the list, so it reruns when responses
        // first appear or the sync finishes, not on every new response.
        if (!snapshotLoaded || initialJumpHandled.value || visibleNos.isEmpty()) return@LaunchedEffect
        // A null target means the settings pick no position, and the list stays where it is.
        val target = resolveReaderOpeningResponseNo(
            visibleResponseNos = visibleNos,
            cachedMaxAtOpen = cachedMaxAtOpen,
            lastViewedAtOpen = lastViewedAtOpen,
            initialPosition = readerInitialPosition,
            resumePosition = sessionResumePosition,
            explicitResponseNo = initialResponseNo,
        ) ?: return@LaunchedEffect
        // A target not in the shown list gives index −1, coerced to the top.
        listState.scrollToItem(visibleNos.indexOf(target).coerceAtLeast(0))
        // While the sync is still running, the position may need realigning once newer responses
        // arrive.
        pendingOpeningRealign.value = initialSyncPending
        // With nothing cached and the sync pending, the jump stays unhandled, so the effect runs
        // again when initialSyncPending turns false and jumps on the synced list.
        if (!initialSyncPending || cachedMaxAtOpen > 0) initialJumpHandled.value = true
    }
    // Drags on the list are collected for the diagnostics together with the realignment and jump
    // flags.
    LaunchedEffect(listState) {
        listState.interactionSource.interactions.collect(
            DragStartCollector(diagnostics, openAtLatestBeforeSync, pendingOpeningRealign, initialJumpHandled),
        )
    }
    // Reruns when the request or the shown list changes, so a fetched target is jumped to once it
    // appears.
    LaunchedEffect(pendingPopupJumpResponseNo.value, visibleNos) {
        val target = pendingPopupJumpResponseNo.value ?: return@LaunchedEffect
        val index = visibleNos.indexOf(target)
        // A shown target is scrolled to and the request cleared.
        if (index >= 0) {
            listState.scrollToItem(index)
            pendingPopupJumpResponseNo.value = null
        } else if (target !in responseMap) {
            onFetchReferencedResponses(listOf(target))
        } else {
            pendingPopupJumpResponseNo.value = null
        }
    }
    // The viewport collector is launched once per list state; this holder lets it always write
    // through the latest callback.
    val currentViewportCallback = rememberUpdatedState<(List<Int>) -> Unit> { viewportResponseNos.value = it }
    LaunchedEffect(listState) {
        // Item keys are the response numbers, so the Int keys of the visible items are the
        // responses on screen.
        snapshotFlow { listState.layoutInfo.visibleItemsInfo.mapNotNull { it.key as? Int } }
            .collect(CurrentViewportCollector<List<Int>>(currentViewportCallback))
    }
    // Paging: the next head page at the bottom, an older latest-side page at the top, and a
    // refresh at the tail once every response is loaded.
    val currentTotal = rememberUpdatedState(totalResponses)
    // The long-lived paging collector below reads these holders, so it sees current values without
    // restarting.
    val currentVisible = rememberUpdatedState(visibleNos)
    // Paging stays off until the opening sync is over, whatever the caller allows.
    val currentCanLoad = rememberUpdatedState(canLoadPage && !initialSyncPending)
    // After the opening refresh, the current newest shown number counts as already refreshed, so
    // reaching the bottom does not refresh again at once.
    LaunchedEffect(threadId, initialSyncPending) {
        // The opening refresh already covers the tail.
        if (!initialSyncPending) tailRefreshedAt.intValue = currentVisible.value.maxOrNull() ?: 0
    }
    LaunchedEffect(listState) {
        // Emits when the scroll position, the item count or any gate (load allowed, lock, total)
        // changes, so a page can load after the gate reopens without a scroll.
        snapshotFlow {
            val info = listState.layoutInfo
            // Also read when loading becomes possible again, not only when the list moves.
            Triple(info.visibleItemsInfo.firstOrNull()?.index, info.visibleItemsInfo.lastOrNull()?.index, currentVisible.value.size) to
                Triple(currentCanLoad.value, requestLock.value, currentTotal.value)
        }.collect { (position, _) ->
            val (first, last, count) = position
            // Nothing to do for an empty or unplaced list, a closed gate or a request in flight.
            if (first == null || last == null || count == 0 || !currentCanLoad.value || requestLock.value) return@collect
            val nos = currentVisible.value
            // Without a known total neither direction can be judged.
            val total = currentTotal.value ?: return@collect
            // The list is non-empty here, since count is above 0.
            val maxNo = nos.max()
            val minNo = nos.min()
            // The page after the newest loaded response.
            val headPage = readerPage(maxNo + 1)
            // The latest-side page holding the response just before the oldest loaded one: oldest
            // 801 gives the page of 800.
            val latestPage = latestPageOf(minNo - 1, total)
            val atBottom = last >= count - 1
            // Next head page only at the bottom, only while the total is beyond the newest loaded
            // number, and only once per page key.
            val shouldLoadHead = atBottom && maxNo < total && "head:$headPage" !in requestedPageKeys.value
            // An older latest-side page only with the first item at the top and responses before
            // the oldest loaded one.
            val shouldLoadLatest = first == 0 && minNo > 1 && "latest:$latestPage" !in requestedPageKeys.value
            if (shouldLoadHead || shouldLoadLatest) {
                // Both directions can be requested in one call, each with its page and key; the
                // remaining request slot gets false with 0, an empty key and null, and the lock
                // and key sets are handed over.
                fetchAdjacentPages(
                    shouldLoadHead, onLoadHeadPage, headPage, "head:$headPage",
                    shouldLoadLatest, onLoadOlderLatestPage, latestPage, "latest:$latestPage",
                    false, 0, "", null,
                    requestLock, lastRequestedHeadPage, requestedPageKeys, lastRequestedLatestPage,
                    requestedMissingResponseNos, requestedMissingPageKeys,
                )
            } else if (atBottom && maxNo >= total && tailRefreshedAt.intValue != maxNo) {
                // Recorded before the call, so another emission at the same newest number does not
                // start a second refresh; the next one waits until a newer response shows.
                tailRefreshedAt.intValue = maxNo
                onRefreshAtTail()
            }
        }
    }
    // Bounds of each visible response, by number, in list coordinates across the full viewport
    // width; updated whenever the layout changes.
    val itemBounds by remember(listState) {
        derivedStateOf {
            val info = listState.layoutInfo
            val width = info.viewportSize.width.toFloat()
            info.visibleItemsInfo.mapNotNull { item ->
                (item.key as? Int)?.let { it to Rect(0f, item.offset.toFloat(), width, (item.offset + item.size).toFloat()) }
            }.toMap()
        }
    }
    // The viewport in the same coordinates as the item bounds above.
    val viewport by remember(listState) {
        derivedStateOf {
            val info = listState.layoutInfo
            Rect(0f, info.viewportStartOffset.toFloat(), info.viewportSize.width.toFloat(), info.viewportEndOffset.toFloat())
        }
    }
    // Saving starts only after the opening jump and stops while a search query is active.
    ReaderPositionTrackingEffect(
        listState = listState,
        enabled = initialJumpHandled.value && query.isEmpty(),
        responseBounds = itemBounds,
        viewport = viewport,
        visibleResponseNos = visibleNos.toSet(),
        tailResponseNo = resolveReaderTailResponseNo(responseMap, totalResponses, ngDisplayMode, revealedNgResponseNos.value),
        onSave = onSavePosition,
    )

    // The previous-position marker's number goes to one slot when the marker sits before its
    // response and to another when it sits after; the other slot gets null.
    val itemContent = ResponseItemContent(
        items, previousMarker?.responseNo?.takeIf { !previousMarker.afterResponse }, diagnosticMarkers,
        unreadMarkerNo, ngDisplayMode, longResponseCollapseThreshold, focusManager, responseMap, responses,
        replyTreeDisplayMode, revealedNgResponseNos, expandedLongResponseNos, filteredResponseMap,
        onFetchReferencedResponses, navigationDiagnostics, onBodyUrlClick, diagnostics, filterQuery,
        onResponseFilterQueryChange, previousMarker?.responseNo?.takeIf { previousMarker.afterResponse },
        previousMarkerBounds, unreadMarkerBounds, attemptedCombinedPages, popupStack, pendingOpeningRealign,
        initialJumpHandled, pendingPopupJumpResponseNo,
    ) as (@Composable LazyItemScope.(Int) -> Unit)
    // Items are ResponseUi values keyed by number, which is why the Int keys read above are
    // response numbers.
    val responseKey: (Any?) -> Any? = { (it as ResponseUi).number }

    // Later children draw on top: the reader column, then the guide overlay, then the popups.
    Box(modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize()) {
            ReaderTopBar(
                title = title,
                boardName = boardName,
                header = readerHeaderPreference,
                isFavorite = isFavorite,
                canMarkRead = responses.isNotEmpty(),
                onBack = onBack,
                onToggleFavorite = onToggleFavorite,
                onMarkReadAndBack = onMarkReadAndBack,
            )
            // Shown while a refresh runs or a page is loading.
            if (busy) LinearProgressIndicator(Modifier.fillMaxWidth().testTag("reader-loading"))
            if (errorMessage != null) {
                Text(
                    errorMessage,
                    modifier = Modifier.fillMaxWidth().padding(8.dp).testTag("reader-error"),
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // The response search: the host opens the filtered reader (or filters in place) for the query.
            var filterInput by remember(threadId, query) { mutableStateOf(query) }
            // Typing only changes the local text; the trimmed query reaches the host on the search
            // key, and the field resets when the applied query changes.
            OutlinedTextField(
                value = filterInput,
                onValueChange = { filterInput = it },
                modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp).testTag("reader-filter"),
                placeholder = { Text("レスを検索") },
                singleLine = true,
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                keyboardActions = KeyboardActions(onSearch = { onResponseFilterQueryChange(filterInput.trim()) }),
            )
            // The empty message waits until content is ready and nothing is loading, and differs
            // when a query filtered everything out.
            if (items.isEmpty() && contentReady && !busy) {
                Text(
                    if (query.isNotEmpty()) "該当するレスはありません" else "レスがありません",
                    modifier = Modifier.padding(16.dp).testTag("reader-empty"),
                )
            }
            // The weight gives the list the height left between the header rows and the quick bar.
            LazyColumn(
                state = listState,
                modifier = Modifier.weight(1f).fillMaxWidth().testTag("reader-responses"),
            ) {
                // Keys and content types are looked up by index in the filtered items.
                items(
                    count = items.size,
                    key = ItemKeyLookup(responseKey, items) as (Int) -> Any,
                    contentType = ItemContentTypeLookup(NullItemKey, items),
                    itemContent = itemContent,
                )
            }
            // The quick bar: related threads, the saved position, the unread marker, top, refresh,
            // bottom and the browser. Each tap and press goes to the navigation diagnostics.
            // A jump, like one from a popup, ends the opening realignment.
            val jumpTo: (Int) -> Unit = { index ->
                diagnostics.control("quick_bar", pendingOpeningRealign.value)
                pendingOpeningRealign.value = false
                initialJumpHandled.value = true
                scrollScope.launch { listState.scrollToItem(index.coerceAtLeast(0)) }
            }
            // Each action carries its enabled flag; a saved position not in the shown list gives
            // index −1, which jumpTo turns into the top, and the new-responses action falls back
            // to the last response when there is no unread marker.
            val quickActions = listOf(
                ReaderQuickAction("←", "前のスレッド", previousThread != null, { previousThread?.let { onRelatedThread(it.first, it.second, false) } }),
                ReaderQuickAction("→", "次のスレッド", nextThread != null, { nextThread?.let { onRelatedThread(it.first, it.second, true) } }),
                ReaderQuickAction("読", "前回の表示位置へ", previousMarker != null, { jumpTo(visibleNos.indexOf(previousMarker?.responseNo)) }),
                ReaderQuickAction("新", "新着へ", visibleNos.isNotEmpty(), { jumpTo(visibleNos.indexOf(unreadMarkerNo ?: visibleNos.last())) }),
                ReaderQuickAction("↑", "先頭へ", visibleNos.isNotEmpty(), { jumpTo(0) }),
                ReaderQuickAction("↻", "更新", !busy, onRefresh, isRefresh = true),
                ReaderQuickAction("↊", "末尾へ", visibleNos.isNotEmpty(), { jumpTo(visibleNos.lastIndex) }),
                ReaderQuickAction("✎", "ブラウザで開く", onOpenBrowser != null, { onOpenBrowser?.invoke() }),
            )
            // The diagnostics receive every control's enabled state, keyed by its diagnostic name.
            navigationDiagnostics.buttonsEnabled(quickActions.associate { readerDiagnosticControl(it.text) to it.enabled })
            // The bar's root bounds feed both the guide spotlight and the diagnostics.
            Row(
                Modifier.fillMaxWidth()
                    .onGloballyPositioned { quickBarBounds.value = it.boundsInRoot().also(navigationDiagnostics::controlsBounds) }
                    .pointerInput(navigationDiagnostics, readerQuickBarPointerInput(navigationDiagnostics)),
            ) {
                quickActions.forEach { action ->
                    val name = readerDiagnosticControl(action.text)
                    // Each tap is logged under the control's name before the action runs.
                    val onClick = { navigationDiagnostics.control(name); action.onClick() }
                    Box(
                        Modifier.weight(1f).testTag("reader-$name").onGloballyPositioned { navigationDiagnostics.buttonBounds(name, it.boundsInRoot()) },
                        contentAlignment = Alignment.Center,
                    ) {
                        // The refresh action alone uses the refresh button; the others are text
                        // buttons with the label as content description.
                        if (action.isRefresh) {
                            BsRefreshButton(contentDescription = action.label, enabled = action.enabled, onClick = onClick)
                        } else {
                            TextButton(onClick, Modifier.semantics { contentDescription = action.label }, action.enabled) { Text(action.text) }
                        }
                    }
                }
            }
        }
        // The spotlight uses the bar bounds, which stay null until the bar is first placed; either
        // button closes the guide.
        if (showQuickBarGuide.value) {
            SpotlightGuideOverlay(
                targetRect = quickBarBounds.value,
                title = "画面下のボタン",
                description = "「新」で新着へ、「読」で前回の表示位置へ、「↑」「↊」で先頭と末尾へ移動します。「←」「→」は前後のスレッド、「✎」はブラウザで開きます。",
                highlightLabel = "クイックバー",
                actionLabel = "OK",
                onDismiss = { showQuickBarGuide.value = false },
                onContinue = { showQuickBarGuide.value = false },
            )
        }
        // Composed only while a popup is open, drawn over everything else.
        if (popupStack.value.isNotEmpty()) {
            ReaderPopups(
                popupStack = popupStack,
                responses = responses,
                responseMap = responseMap,
                filteredResponseMap = filteredResponseMap,
                loadingAnchorTargets = loadingAnchorTargets,
                attemptedCombinedPages = attemptedCombinedPages,
                ngDisplayMode = ngDisplayMode,
                replyTreeDisplayMode = replyTreeDisplayMode,
                longResponseCollapseThreshold = longResponseCollapseThreshold,
                revealedNgResponseNos = revealedNgResponseNos,
                expandedLongResponseNos = expandedLongResponseNos,
                onFetchReferencedResponses = onFetchReferencedResponses,
                onUrlClick = BodyUrlClickListener(navigationDiagnostics, onBodyUrlClick),
                onJumpToResponse = jumpToPopupResponseHandler(
                    diagnostics, onResponseFilterQueryChange, focusManager, popupStack, pendingOpeningRealign,
                    initialJumpHandled, filterQuery, pendingPopupJumpResponseNo,
                ),
                focusManager = focusManager,
            )
        }
    }
}

@Composable
private fun ReaderTopBar(
    title: String,
    boardName: String?,
    header: ReaderHeaderPreference,
    isFavorite: Boolean,
    canMarkRead: Boolean,
    onBack: () -> Unit,
    onToggleFavorite: () -> Unit,
    onMarkReadAndBack: () -> Unit,
) {
    // Back on the left, title and board in the middle taking the free width, then favorite and
    // mark-read.
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        TextButton(onClick = onBack, modifier = Modifier.testTag("reader-back")) { Text("戻る") }
        Column(Modifier.weight(1f)) {
            // The title setting: Compact keeps one line, Minimal one small line without the board.
            Text(
                title,
                modifier = Modifier.testTag("reader-title"),
                style = if (header.minimalTitle) MaterialTheme.typography.labelSmall else MaterialTheme.typography.titleSmall,
                maxLines = if (header.compactTitle || header.minimalTitle) 1 else 2,
                overflow = TextOverflow.Ellipsis,
            )
            // The board line is left out in Minimal mode and when there is no board name.
            if (!header.minimalTitle && !boardName.isNullOrEmpty()) {
                Text(boardName, modifier = Modifier.testTag("reader-board"), style = MaterialTheme.typography.labelSmall, color = LocalBsSemanticColors.current.textSecondary)
            }
        }
        Box(Modifier.testTag("reader-favorite")) { BsFavoriteButton(isFavorite = isFavorite, onClick = onToggleFavorite) }
        // Mark-read is disabled when there are no responses.
        TextButton(onClick = onMarkReadAndBack, enabled = canMarkRead, modifier = Modifier.testTag("reader-mark-read")) { Text("既読") }
    }
}

/**
 * The stacked popups, lowest first. A tap outside closes the top one. Anchor popups list their
 * targets, reply popups the replies, and combined popups the reply tree.
 */
@Composable
private fun ReaderPopups(
    popupStack: MutableState<List<ReaderPopupLayer>>,
    responses: List<ResponseUi>,
    responseMap: Map<Int, ResponseUi>,
    filteredResponseMap: Map<Int, ResponseUi>,
    loadingAnchorTargets: Set<Int>,
    attemptedCombinedPages: MutableState<Set<Int>>,
    ngDisplayMode: NgDisplayMode,
    replyTreeDisplayMode: ReplyTreeDisplayMode,
    longResponseCollapseThreshold: LongResponseCollapseThreshold,
    revealedNgResponseNos: MutableState<Set<Int>>,
    expandedLongResponseNos: MutableState<Set<Int>>,
    onFetchReferencedResponses: (List<Int>) -> Unit,
    onUrlClick: (String) -> Unit,
    onJumpToResponse: (Int) -> Unit,
    focusManager: androidx.compose.ui.focus.FocusManager,
) {
    // The three click handlers are built per composition and shared by every layer.
    val onAnchorClick = anchorPreviewHandler(ngDisplayMode, responseMap, popupStack, onFetchReferencedResponses, filteredResponseMap)
    val onTreeClick = combinedReplyPreviewHandler(
        responses, ngDisplayMode, replyTreeDisplayMode, attemptedCombinedPages, popupStack, responseMap, focusManager,
    )
    val onRepliesClick = ReplyPreviewTapHandler(responses, ngDisplayMode, popupStack)
    // Anchor layers become previews per target, with null for unfetched ones and a loading flag;
    // reply layers list direct replies as leaf nodes and add the full tree only in Combined mode.
    val entries = popupStack.value.map { layer ->
        when (layer) {
            is ReaderPopupLayer.Anchor -> ReaderPopupRenderEntry.Anchor(
                layer,
                layer.targetResponseNos.map { AnchorPreviewEntry(it, responseMap[it], it in loadingAnchorTargets) },
            )
            is ReaderPopupLayer.Reply -> ReaderPopupRenderEntry.Reply(
                layer,
                replyResponsesOf(responses, ngDisplayMode, layer.responseNo).map { ReplyTreeNode(it, emptyList()) },
                if (layer.mode == ReplyPopupMode.Combined) {
                    // NG responses are left out of the tree only in Hidden mode.
                    buildCombinedReplyTree(layer.responseNo, responses, ngDisplayMode == NgDisplayMode.Hidden, replyTreeDisplayMode)
                } else {
                    null
                },
            )
        }
    }
    // The scrim covers the screen and pops the top layer on a tap.
    Box(
        Modifier
            .fillMaxSize()
            .background(LocalBsSemanticColors.current.overlay)
            .clickable { popupStack.value = popReaderPopupLayer(popupStack.value) }
            .testTag("reader-popup-scrim"),
    ) {
        // Each deeper layer is shifted 8 dp right and 24 dp down: depth 2 starts 28 dp from the
        // start and 96 dp from the top.
        entries.forEachIndexed { depth, entry ->
            Surface(
                modifier = Modifier
                    .padding(start = (12 + depth * 8).dp, end = 12.dp, top = (48 + depth * 24).dp)
                    .fillMaxWidth()
                    .heightIn(max = 480.dp)
                    .testTag("reader-popup-$depth"),
                shape = MaterialTheme.shapes.medium,
                tonalElevation = 4.dp,
                shadowElevation = 4.dp,
            ) {
                // Only a combined reply layer has a tree; anchor and plain reply layers use the
                // list below.
                val tree = (entry as? ReaderPopupRenderEntry.Reply)?.combinedTree
                if (tree != null) {
                    // Requested pages are recorded by the reference page index of their first
                    // number before fetching, so the same page is not requested again.
                    CombinedReferenceFetchEffect(
                        tree = tree,
                        loadingResponseNos = loadingAnchorTargets,
                        attemptedPages = attemptedCombinedPages.value,
                        enabled = true,
                        onRequestPage = { page ->
                            attemptedCombinedPages.value = attemptedCombinedPages.value + referencePageIndex(page.first())
                            onFetchReferencedResponses(page)
                        },
                    )
                    // The cast holds because a tree exists only on reply layers.
                    CombinedReplyPreviewCard(
                        selectedResponseNo = entry.layer.let { (it as ReaderPopupLayer.Reply).responseNo },
                        tree = tree,
                        maxHeight = 480.dp,
                        loadingResponseNos = loadingAnchorTargets,
                        isFetching = true,
                        onContinueFetch = { onFetchReferencedResponses(tree.missingResponseNos) },
                        onRetryResponse = { onFetchReferencedResponses(listOf(it)) },
                        ngDisplayMode = ngDisplayMode,
                        revealedNgResponseNos = revealedNgResponseNos.value,
                        longResponseCollapseThreshold = longResponseCollapseThreshold,
                        expandedLongResponseNos = expandedLongResponseNos.value,
                        onRevealNgBody = { revealedNgResponseNos.value = revealedNgResponseNos.value + it },
                        onExpandLongBody = { toggleLongResponse(expandedLongResponseNos, it) },
                        onAnchorClick = onAnchorClick,
                        onUrlClick = onUrlClick,
                        onJumpToResponse = onJumpToResponse,
                    )
                } else {
                    // Plain layers scroll vertically inside the 480 dp height cap.
                    Column(Modifier.verticalScroll(rememberScrollState()).padding(8.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        val popupResponses: List<Pair<Int, ResponseUi?>> = when (entry) {
                            is ReaderPopupRenderEntry.Anchor -> entry.previews.map { it.responseNo to it.response }
                            is ReaderPopupRenderEntry.Reply -> entry.nodes.map { it.response.number to it.response }
                        }
                        // A missing response shows a loading line while it is in flight, otherwise
                        // a not-fetched line.
                        popupResponses.forEach { (responseNo, response) ->
                            if (response == null) {
                                Text(
                                    if (responseNo in loadingAnchorTargets) "#$responseNo 読み込み中…" else "#$responseNo は未取得です",
                                    modifier = Modifier.testTag("popup-missing-$responseNo"),
                                    style = MaterialTheme.typography.bodySmall,
                                )
                            } else {
                                Box(Modifier.testTag("popup-response-$responseNo")) {
                                    ResponseCardContent(
                                        item = response,
                                        mode = ngDisplayMode,
                                        isNgRevealed = responseNo in revealedNgResponseNos.value,
                                        threshold = longResponseCollapseThreshold,
                                        isLongExpanded = responseNo in expandedLongResponseNos.value,
                                        modifier = Modifier,
                                        onTreeClick = onTreeClick,
                                        onRevealNg = revealNgResponseAction(response, revealedNgResponseNos),
                                        onExpandLong = toggleLongResponseAction(response, expandedLongResponseNos),
                                        onAnchorClick = onAnchorClick,
                                        onUrlClick = onUrlClick,
                                        onRepliesClick = onRepliesClick,
                                        onJumpToResponse = onJumpToResponse,
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
