/*
 * Tab 1, the favorites: FavoritesScreen over the favorite boards and the favorite threads of each
 * group, with the group refresh (one at a time, busy and details dialogs), the guides, and the
 * inline reader a favorite thread opens in. The patrol reader is the Reader overlay the patrol
 * button pushes (isPatrol), drawn by FavoritePatrolReader; the group management overlay is
 * FavoriteGroupsOverlay.
 */
package jp.zalvavo

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import jp.zalvavo.core.database.v2.V2FavoriteGroupSummaryRow
import jp.zalvavo.core.database.v2.V2FavoriteThreadRow
import jp.zalvavo.core.database.v2.V2RuntimeFavoriteBoardRow
import jp.zalvavo.core.debug.AppReaderNavigationDiagnostics
import jp.zalvavo.core.designsystem.SpotlightGuideOverlay
import jp.zalvavo.core.repository.ThreadRepository
import jp.zalvavo.feature.favorites.FavoriteBoardUi
import jp.zalvavo.feature.favorites.FavoriteGroupManagementScreen
import jp.zalvavo.feature.favorites.FavoriteGroupUi
import jp.zalvavo.feature.favorites.FavoriteRefreshBusyDialog
import jp.zalvavo.feature.favorites.FavoriteRefreshDetailsDialog
import jp.zalvavo.feature.favorites.FavoriteRefreshState
import jp.zalvavo.feature.favorites.FavoriteThreadUi
import jp.zalvavo.feature.favorites.FavoritesMode
import jp.zalvavo.feature.favorites.FavoritesScreen
import jp.zalvavo.feature.threadreader.PendingNextThreadFavoriteChange
import jp.zalvavo.feature.threadreader.ThreadReaderScreen
import kotlinx.coroutines.launch

@Composable
internal fun FavoritesTab(
    container: BsAppContainer,
    selectedIndex: MutableState<Int>,
    overlayStack: SnapshotStateList<OverlayDestination>,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val settings = container.settingsRepository
    // Each flow is wrapped in remember so recomposition keeps collecting the same instance instead
    // of subscribing anew.
    val favoriteGroupRows = remember { container.favoriteGroupRepository.observeGroups() }.collectAsState(initial = emptyList())
    val favoriteThreadRows = remember { container.favoriteGroupRepository.observeAllFavoriteThreads() }.collectAsState(initial = emptyList())
    val favoriteBoardRows by remember { container.catalogRepository.observeFavoriteBoards() }.collectAsState(initial = emptyList())
    val autoFavoriteNextThread = settings.autoFavoriteNextThread.collectAsState()
    val autoUnfavoritePreviousThread = settings.autoUnfavoritePreviousThread.collectAsState()
    val readerNavigationDiagnostics = remember { AppReaderNavigationDiagnostics(container.debugLogRepository) }

    var favoritesMode by rememberSaveable { mutableStateOf(FavoritesMode.Threads) }
    // Null means no explicit choice. The effective key below then falls back to the first group,
    // or to null when there are none.
    val selectedFavoriteGroupKey = rememberSaveable { mutableStateOf<Long?>(null) }
    val groups = favoriteGroupRows.value.map { it.toFavoriteGroupUi() }
    // The chosen group while it exists, else the first one.
    val effectiveFavoriteGroupKey = selectedFavoriteGroupKey.value?.takeIf { key -> groups.any { it.key == key } }
        ?: groups.firstOrNull()?.key
    // The map is keyed by favoriteGroupKey and keeps row order inside each group.
    val threadsByGroup = favoriteThreadRows.value.groupBy({ it.favoriteGroupKey }, { it.toFavoriteThreadUi() })
    // Covers every group. If the same id appears in several groups, associateBy keeps the entry
    // seen last.
    val favoriteThreadMap = threadsByGroup.values.flatten().associateBy { it.id }
    // Empty when there is no group or the group has no threads.
    val effectiveFavoriteThreadIds = threadsByGroup[effectiveFavoriteGroupKey].orEmpty().map { it.id }
    // Reruns whenever the group rows change, passing the already-resolved key.
    LaunchedEffect(favoriteGroupRows.value) { syncFavoriteGroupKey(effectiveFavoriteGroupKey, selectedFavoriteGroupKey) }

    // The inline reader.
    val selectedFavoriteThreadId = rememberSaveable { mutableStateOf<String?>(null) }
    val selectedFavoriteThreadTitle = rememberSaveable { mutableStateOf<String?>(null) }
    val selectedFavoriteThreadRouteKey = rememberSaveable { mutableStateOf<Long?>(null) }
    // Captured when a thread is opened from the list. The live map may later drop a thread, for
    // example after it is unfavorited while being read, but the snapshot still resolves it for the
    // reader's header and navigation.
    val favoriteReaderThreadIds = remember { mutableStateOf<List<String>>(emptyList()) }
    val favoriteReaderThreadSnapshot = remember { mutableStateOf<Map<String, FavoriteThreadUi>>(emptyMap()) }
    val favoriteReaderAnchorThreadId = remember { mutableStateOf<String?>(null) }
    // A favorite change waiting to be applied. It is cleared whenever the reader closes or a new
    // thread is opened from the list.
    val favoriteFavoriteChange = remember { mutableStateOf<PendingNextThreadFavoriteChange?>(null) }
    val favoriteReaderId = selectedFavoriteThreadId.value
    val favoriteEntry = favoriteReaderId?.let { favoriteThreadMap[it] ?: favoriteReaderThreadSnapshot.value[it] }
    // The route key stored at open time wins. The entry's key is used only when none was stored.
    val favoriteReaderRouteKey = selectedFavoriteThreadRouteKey.value ?: favoriteEntry?.threadRouteKey
    // Builds a PendingFavoriteChangeApplier from the current values and invokes it. The effect
    // reruns when the pending change, the open thread, its route key or the overlay count changes.
    LaunchedEffect(favoriteFavoriteChange.value, favoriteReaderId, favoriteReaderRouteKey, overlayStack.size) {
        PendingFavoriteChangeApplier(
            selectedIndex, overlayStack, favoriteFavoriteChange.value, favoriteReaderId, favoriteReaderRouteKey, container, context,
        )()
    }
    // Clearing the id closes the inline reader, because the early-return branch below is taken
    // only while it is non-null. The title, route key, anchor and pending change are cleared with
    // it so the next open starts clean.
    val closeReader = {
        selectedFavoriteThreadId.value = null
        selectedFavoriteThreadTitle.value = null
        selectedFavoriteThreadRouteKey.value = null
        favoriteReaderAnchorThreadId.value = null
        favoriteFavoriteChange.value = null
    }
    // Enabled only while the inline reader is open and no overlay covers it. With an overlay on
    // screen, back pops the overlay instead.
    BackHandler(enabled = favoriteReaderId != null && overlayStack.isEmpty(), onBack = closeReader)

    // The group refresh.
    val refreshState = remember { FavoriteRefreshState() }
    val refreshingFavoriteBoardName = remember { mutableStateOf<String?>(null) }
    val favoriteRefreshProgress = remember { mutableStateOf<ThreadRepository.FavoriteRefreshProgress?>(null) }
    val favoriteRefreshStatusMessage = remember { mutableStateOf<String?>(null) }
    // The status message belongs to this group. It is shown only while that group is selected, so
    // switching groups hides another group's result.
    val favoriteRefreshStatusGroupKey = remember { mutableStateOf<Long?>(null) }
    val favoriteRefreshStatusIsError = remember { mutableStateOf(false) }
    val favoriteRefreshFailureDetails = remember { mutableStateOf<String?>(null) }
    // Null hides the busy dialog. True means a different group is refreshing; false means the
    // shown group itself is already refreshing.
    var busyDialogOtherGroup by remember { mutableStateOf<Boolean?>(null) }
    var showRefreshDetails by remember { mutableStateOf(false) }

    // The guides.
    val showFavoriteGroupGuide = remember { mutableStateOf(false) }
    val showFavoriteGroupSwipeGuide = remember { mutableStateOf(false) }
    val showFavoriteRefreshGuide = remember { mutableStateOf(false) }
    val manageGuideRect = remember { mutableStateOf<Rect?>(null) }
    val groupGuideRect = remember { mutableStateOf<Rect?>(null) }
    LaunchedEffect(selectedIndex.value, favoriteGroupRows.value, showFavoriteGroupGuide.value) {
        updateFavoriteGuides(
            container, selectedIndex, showFavoriteGroupGuide, showFavoriteGroupSwipeGuide, showFavoriteRefreshGuide, favoriteGroupRows,
        )
    }

    // While a favorite thread is open, this branch draws only the reader and returns. The list,
    // the busy and details dialogs and the guides are not composed.
    if (favoriteReaderId != null) {
        // These settings are collected only while the inline reader is open.
        val ngDisplayMode by settings.ngDisplayMode.collectAsState()
        val longResponseCollapseThreshold by settings.longResponseCollapseThreshold.collectAsState()
        val replyTreeDisplayMode by settings.replyTreeDisplayMode.collectAsState()
        val readerInitialPosition by settings.readerInitialPosition.collectAsState()
        val readerHeaderPreference by settings.readerHeaderPreference.collectAsState()
        val normalReaderPosition by settings.normalReaderPosition.collectAsState()
        // Rebuilt on each recomposition from the current state. onRelatedThread invokes it with
        // true to move to a related thread.
        val navigation = FavoriteReaderNavigation(
            favoriteReaderId, favoriteEntry, selectedFavoriteThreadRouteKey, overlayStack, selectedIndex, selectedFavoriteThreadId,
            effectiveFavoriteThreadIds, favoriteThreadMap, favoriteReaderThreadIds, favoriteReaderThreadSnapshot,
            favoriteReaderAnchorThreadId, selectedFavoriteThreadTitle, favoriteFavoriteChange, readerNavigationDiagnostics, container,
            context, favoriteThreadRows, autoFavoriteNextThread, autoUnfavoritePreviousThread,
        )
        ThreadReaderScreen(
            threadId = favoriteReaderId,
            threadTitle = selectedFavoriteThreadTitle.value,
            boardName = favoriteEntry?.boardName,
            threadRouteKey = favoriteReaderRouteKey,
            initialResponseNo = null,
            isPatrol = false,
            repository = container.threadRepository,
            debugEventSink = container.debugLogRepository,
            onBack = closeReader,
            onResponseFilterQueryChange = { query ->
                overlayStack.add(
                    OverlayDestination.ResponseFilterReader(
                        OverlaySource.Favorites, favoriteEntry?.boardName.orEmpty(), favoriteReaderId,
                        selectedFavoriteThreadTitle.value ?: "スレッド", favoriteReaderRouteKey, query,
                    ),
                )
            },
            onBodyUrlClick = { url -> scope.launch { openBodyLink(container, context, overlayStack, OverlaySource.Favorites, url) } },
            onRelatedThread = { threadId, title, _ -> scope.launch { navigation(threadId, title, true) } },
            ngDisplayMode = ngDisplayMode,
            longResponseCollapseThreshold = longResponseCollapseThreshold,
            replyTreeDisplayMode = replyTreeDisplayMode,
            readerInitialPosition = readerInitialPosition,
            readerHeaderPreference = readerHeaderPreference,
            sessionResumePosition = normalReaderPosition,
            quickBarGuide = container.settingsRepository::consumeShouldShowReaderQuickBarGuide,
        )
        // Returning here leaves the rest of the tab uncomposed while the reader is open.
        return
    }

    // Captured once so the refresh and patrol lambdas below act on the group that was shown when
    // they were created.
    val groupKey = effectiveFavoriteGroupKey
    FavoritesScreen(
        mode = favoritesMode,
        boards = favoriteBoardRows.map { it.toFavoriteBoardUi() },
        groups = groups,
        selectedGroupKey = groupKey ?: 0L,
        threadsByGroup = threadsByGroup,
        isRefreshing = groupKey != null && refreshState.runningGroupKey == groupKey,
        hasRefreshFailureDetails = favoriteRefreshFailureDetails.value != null,
        refreshProgress = favoriteRefreshProgress.value.takeIf { refreshState.runningGroupKey == groupKey },
        refreshStatusMessage = favoriteRefreshStatusMessage.value.takeIf { favoriteRefreshStatusGroupKey.value == groupKey },
        refreshStatusIsError = favoriteRefreshStatusIsError.value,
        showRefreshGuide = showFavoriteRefreshGuide.value,
        onModeChange = { favoritesMode = it },
        onGroupSelected = { selectedFavoriteGroupKey.value = it },
        onBoardSelected = { board ->
            overlayStack.add(OverlayDestination.ThreadList(OverlaySource.Favorites, board.boardRouteKey, board.boardId, board.boardName))
        },
        onBoardFavoriteToggle = { board -> scope.launch { toggleBoardFavoriteQuietly(container, board) } },
        onThreadSelected = { thread ->
            favoriteReaderThreadIds.value = effectiveFavoriteThreadIds
            favoriteReaderThreadSnapshot.value = favoriteThreadMap.filterKeys { it in effectiveFavoriteThreadIds }
            favoriteReaderAnchorThreadId.value = null
            favoriteFavoriteChange.value = null
            selectedFavoriteThreadTitle.value = thread.title
            selectedFavoriteThreadRouteKey.value = thread.threadRouteKey
            selectedFavoriteThreadId.value = thread.id
        },
        onThreadFavoriteToggle = { thread -> scope.launch { toggleFavoriteThread(container, thread) } },
        onRefresh = {
            if (groupKey != null) {
                // When a refresh is already running, onBusy receives the running group's key.
                // Example: group 2 is refreshing and refresh is tapped on group 5, so busyKey 2
                // differs from 5 and the dialog reports another group as busy.
                refreshState.launch(scope, groupKey, onBusy = { busyKey -> busyDialogOtherGroup = busyKey != groupKey }) {
                    runFavoriteRefresh(
                        container, groupKey, refreshingFavoriteBoardName, favoriteRefreshProgress, favoriteRefreshStatusMessage,
                        favoriteRefreshStatusGroupKey, favoriteRefreshStatusIsError, favoriteRefreshFailureDetails,
                    )
                }
            }
        },
        onPatrol = {
            // The threads to read are fixed when the patrol starts: the group's unread ones.
            val patrolThreads = threadsByGroup[groupKey].orEmpty().filter { it.hasUnread }
            patrolThreads.firstOrNull()?.let { first ->
                overlayStack.add(
                    OverlayDestination.Reader(
                        source = OverlaySource.Favorites,
                        boardName = first.boardName,
                        threadId = first.id,
                        threadTitle = first.title,
                        threadRouteKey = first.threadRouteKey,
                        favoriteThreadIds = patrolThreads.map { it.id },
                        favoritePatrolUnreadOnly = true,
                        isPatrol = true,
                        showPatrolGuide = settings.consumeShouldShowPatrolSwipeGuide(),
                        favoriteThreadSnapshot = patrolThreads.associateBy { it.id },
                    ),
                )
            }
        },
        onManageGroups = { overlayStack.add(OverlayDestination.FavoriteGroups) },
        onRefreshGuideDismiss = { showFavoriteRefreshGuide.value = false },
        // The repository reports the board being checked by its id; its name is shown.
        refreshingBoardName = refreshingFavoriteBoardName.value?.let { boardId ->
            favoriteThreadRows.value.firstOrNull { it.sourceBoardId == boardId }?.boardName ?: boardId
        },
        onShowRefreshFailureDetails = { showRefreshDetails = true },
        onManageGuideTargetBoundsChanged = { manageGuideRect.value = it.rootBounds() },
        onGroupGuideTargetBoundsChanged = { groupGuideRect.value = it.rootBounds() },
    )

    busyDialogOtherGroup?.let { otherGroup ->
        FavoriteRefreshBusyDialog(otherGroupRefreshing = otherGroup, onDismiss = { busyDialogOtherGroup = null })
    }
    val details = favoriteRefreshFailureDetails.value
    if (showRefreshDetails && details != null) {
        FavoriteRefreshDetailsDialog(details = details, onDismiss = { showRefreshDetails = false })
    }
    if (showFavoriteGroupGuide.value) {
        SpotlightGuideOverlay(
            targetRect = manageGuideRect.value,
            title = "お気に入りグループ",
            description = "歯車ボタンから、グループの追加・名前の変更・削除と、板ごとの振り分けができます。",
            highlightLabel = "歯車",
            actionLabel = "OK",
            onDismiss = {
                settings.finishFavoriteGroupReleaseGuide(skipped = true)
                showFavoriteGroupGuide.value = false
            },
            onContinue = {
                settings.finishFavoriteGroupReleaseGuide(skipped = false)
                showFavoriteGroupGuide.value = false
            },
        )
    } else if (showFavoriteGroupSwipeGuide.value) {
        SpotlightGuideOverlay(
            targetRect = groupGuideRect.value,
            title = "グループの切り替え",
            description = "スレッドのお気に入り一覧を左右にスワイプして、グループを切り替えます。",
            highlightLabel = "グループ",
            actionLabel = "OK",
            onDismiss = {
                settings.finishFavoriteGroupSwipeGuide()
                showFavoriteGroupSwipeGuide.value = false
            },
            onContinue = {
                settings.finishFavoriteGroupSwipeGuide()
                showFavoriteGroupSwipeGuide.value = false
            },
        )
    }
}

/**
 * The patrol reader (a Reader overlay with isPatrol), drawn by ReaderOverlay: a swipe to the left
 * reads the next thread of the patrol, one to the right the previous one, each sliding in; a swipe
 * on from the last thread slides the reader out and returns to the favorites.
 */
@Composable
internal fun FavoritePatrolReader(
    container: BsAppContainer,
    destination: OverlayDestination.Reader,
    overlayIndex: Int,
    overlayStack: SnapshotStateList<OverlayDestination>,
    readerSlideDirection: MutableState<ReaderSlideDirection>,
    readerNavigationDiagnostics: AppReaderNavigationDiagnostics,
    popOverlay: () -> Unit,
) {
    // Set once a forward swipe runs past the last thread. It hides the reader and starts
    // finishReaderExit.
    val readerExitToFavorites = remember { mutableStateOf(false) }
    // Seeded from the entry but remembered outside the animated content, so dismissing the hint
    // keeps it hidden for the remaining threads of this patrol.
    var showPatrolGuide by remember { mutableStateOf(destination.showPatrolGuide) }
    LaunchedEffect(readerExitToFavorites.value) { finishReaderExit(popOverlay, readerExitToFavorites, readerSlideDirection) }

    // Moves within destination.favoriteThreadIds. Example with ids [a, b, c] at b: forward goes to
    // c, backward to a. At c, forward finds nothing and exits to the favorites. At a, backward
    // finds nothing and does nothing. An id not in the list gives position -1, so forward goes to
    // the first thread.
    val movePatrol: (Boolean) -> Unit = { forward ->
        val ids = destination.favoriteThreadIds
        // A reader moved on to a related thread keeps its place in the patrol through the anchor.
        val position = ids.indexOf(destination.patrolAnchorThreadId ?: destination.threadId)
        val target = (if (forward) ids.getOrNull(position + 1) else ids.getOrNull(position - 1).takeIf { position > 0 })
            ?.let { destination.favoriteThreadSnapshot[it] }
        if (!readerExitToFavorites.value && overlayStack.getOrNull(overlayIndex) == destination) {
            if (target != null) {
                // The direction is written before the entry is replaced, so the transition spec
                // reads the new direction.
                readerSlideDirection.value = if (forward) ReaderSlideDirection.Next else ReaderSlideDirection.Previous
                // The replacement keeps the stack index, so the key in BsAppContent keeps this
                // composable alive. The response number, pending change and anchor of the old
                // thread are dropped.
                overlayStack[overlayIndex] = destination.copy(
                    boardName = target.boardName,
                    threadId = target.id,
                    threadTitle = target.title,
                    threadRouteKey = target.threadRouteKey,
                    initialResponseNo = null,
                    pendingFavoriteChange = null,
                    patrolAnchorThreadId = null,
                )
            } else if (forward) {
                // A forward swipe with no next thread, including one whose id is missing from the
                // snapshot, slides the reader out. A backward swipe with no target is ignored.
                readerSlideDirection.value = ReaderSlideDirection.Next
                readerExitToFavorites.value = true
            }
        }
    }

    // The exit slides the whole reader off to the left. There is no enter animation, so the patrol
    // appears at once when pushed.
    AnimatedVisibility(
        visible = !readerExitToFavorites.value,
        enter = EnterTransition.None,
        exit = slideOutHorizontally(tween(240)) { -it },
    ) {
        // Keyed on threadId, so a replacement for the same thread updates in place without a
        // slide.
        AnimatedContent(
            targetState = destination,
            contentKey = { it.threadId },
            transitionSpec = {
                when (readerSlideDirection.value) {
                    // Next slides the new thread in from the right and the old one out to the
                    // left; Previous mirrors this. None switches without animation.
                    ReaderSlideDirection.Next -> slideInHorizontally(tween(240)) { it } togetherWith slideOutHorizontally(tween(240)) { -it }
                    ReaderSlideDirection.Previous -> slideInHorizontally(tween(240)) { -it } togetherWith slideOutHorizontally(tween(240)) { it }
                    ReaderSlideDirection.None -> EnterTransition.None togetherWith ExitTransition.None
                }
            },
            label = "patrol",
        ) { shown ->
            var drag by remember { mutableStateOf(0f) }
            Box(
                Modifier
                    .fillMaxSize()
                    .testTag("patrol-reader")
                    .pointerInput(shown.threadId) {
                        detectHorizontalDragGestures(
                            onDragStart = { drag = 0f },
                            onDragEnd = {
                                val threshold = 64.dp.toPx()
                                if (drag < -threshold) movePatrol(true) else if (drag > threshold) movePatrol(false)
                            },
                        ) { _, amount -> drag += amount }
                    },
            ) {
                // Draws `shown`, not the current destination, so during a slide the outgoing pane
                // still shows its own thread.
                ReaderOverlay(container, shown, overlayIndex, overlayStack, readerSlideDirection, readerNavigationDiagnostics, popOverlay)
                if (showPatrolGuide) {
                    Surface(
                        modifier = Modifier.align(Alignment.BottomCenter).fillMaxWidth().padding(16.dp),
                        color = MaterialTheme.colorScheme.primaryContainer,
                        shape = MaterialTheme.shapes.large,
                    ) {
                        Row(Modifier.padding(start = 16.dp, end = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                            Text(
                                "左右のスワイプでスレッドを切り替えます。最後のスレッドから次へ進むと、お気に入り一覧へ戻ります。",
                                Modifier.weight(1f),
                                style = MaterialTheme.typography.bodyMedium,
                            )
                            // Hides the hint only for this patrol. The persisted flag was already
                            // consumed when the patrol was pushed.
                            TextButton(onClick = { showPatrolGuide = false }) { Text("OK") }
                        }
                    }
                }
            }
        }
    }
}

/** The group management overlay (OverlayDestination.FavoriteGroups). */
@Composable
internal fun FavoriteGroupsOverlay(container: BsAppContainer, onBack: () -> Unit) {
    FavoriteGroupManagementScreen(repository = container.favoriteGroupRepository, onBack = onBack)
}

/**
 * Null when there are no coordinates or the node is detached, so the spotlight gets no rectangle
 * for a target that is not laid out.
 */
private fun LayoutCoordinates?.rootBounds(): Rect? = this?.takeIf { it.isAttached }?.boundsInRoot()

private fun V2FavoriteGroupSummaryRow.toFavoriteGroupUi() = FavoriteGroupUi(favoriteGroupKey, name, threadCount, unreadCount)

/**
 * The UI id is the source thread id. The route key comes from preferredThreadRouteKey.
 */
private fun V2FavoriteThreadRow.toFavoriteThreadUi() = FavoriteThreadUi(
    id = sourceThreadId,
    boardId = sourceBoardId,
    boardName = boardName,
    title = title,
    unreadCount = unreadCount,
    hasUnread = hasUnread,
    isFullFetched = isFullFetched,
    threadRouteKey = preferredThreadRouteKey,
    sourceUrl = sourceUrl,
)

private fun V2RuntimeFavoriteBoardRow.toFavoriteBoardUi() = FavoriteBoardUi(boardId, boardName, areaName, categoryName, boardRouteKey)
