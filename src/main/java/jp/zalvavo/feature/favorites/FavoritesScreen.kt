/*
 * Shows the favorites tab: a top bar with the mode chips, a filter field and a group-management
 * button, then either a board list or a pager of thread lists. In thread mode a bottom panel for
 * refresh and patrol follows. All data and every action come from the caller; the screen itself
 * keeps only the filter text, which is trimmed into query and applied in both modes. The
 * management button and the group tabs report their layout coordinates through callbacks.
 * FavoriteThreadPages keeps the pager page and the selected group key in step in both directions.
 */
package jp.zalvavo.feature.favorites

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import jp.zalvavo.core.designsystem.BsActionButton
import jp.zalvavo.core.designsystem.BsChoiceChip
import jp.zalvavo.core.designsystem.BsRefreshButton
import jp.zalvavo.core.designsystem.LocalBsSemanticColors
import jp.zalvavo.core.repository.ThreadRepository
import kotlinx.coroutines.launch

/**
 * The favorites: boards, or threads in a pager over the favorite groups (group names and swiping
 * only with more than one group), both narrowed by the filter. The panel at the bottom refreshes
 * the shown group, starts the patrol of its unread threads, and shows the refresh progress and
 * result; tapping a result with failures asks for the details.
 */
@Composable
fun FavoritesScreen(
    mode: FavoritesMode,
    boards: List<FavoriteBoardUi>,
    groups: List<FavoriteGroupUi>,
    selectedGroupKey: Long,
    threadsByGroup: Map<Long, List<FavoriteThreadUi>>,
    isRefreshing: Boolean,
    hasRefreshFailureDetails: Boolean,
    refreshProgress: ThreadRepository.FavoriteRefreshProgress?,
    refreshStatusMessage: String?,
    refreshStatusIsError: Boolean,
    showRefreshGuide: Boolean,
    onModeChange: (FavoritesMode) -> Unit,
    onGroupSelected: (Long) -> Unit,
    onBoardSelected: (FavoriteBoardUi) -> Unit,
    onBoardFavoriteToggle: (FavoriteBoardUi) -> Unit,
    onThreadSelected: (FavoriteThreadUi) -> Unit,
    onThreadFavoriteToggle: (FavoriteThreadUi) -> Unit,
    onRefresh: () -> Unit,
    onPatrol: () -> Unit,
    onManageGroups: () -> Unit,
    onRefreshGuideDismiss: () -> Unit,
    modifier: Modifier = Modifier,
    refreshingBoardName: String? = null,
    onShowRefreshFailureDetails: () -> Unit = {},
    onManageGuideTargetBoundsChanged: (LayoutCoordinates?) -> Unit = {},
    onGroupGuideTargetBoundsChanged: (LayoutCoordinates?) -> Unit = {},
) {
    // Held with remember rather than rememberSaveable, so the filter is lost when this composable
    // leaves composition. Both modes share it, so switching modes keeps the same filter.
    var filter by remember { mutableStateOf("") }
    // Matching uses the trimmed text, so "  abc " filters as "abc" while the field still shows
    // what was typed; a filter of only spaces matches everything.
    val query = filter.trim()
    // Keyed on Unit, so the effect runs once and hands GuideTargetBoundsDisposable the callbacks
    // from the first composition; callback instances passed later are not given to it.
    DisposableEffect(Unit) {
        GuideTargetBoundsDisposable(onManageGuideTargetBoundsChanged, onGroupGuideTargetBoundsChanged)
    }

    Column(modifier.fillMaxSize()) {
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            BsChoiceChip(label = "スレ", selected = mode == FavoritesMode.Threads, onClick = { onModeChange(FavoritesMode.Threads) })
            BsChoiceChip(label = "板", selected = mode == FavoritesMode.Boards, onClick = { onModeChange(FavoritesMode.Boards) })
            // The trailing clear button exists only while the raw text is non-empty, and tapping
            // it also empties query.
            OutlinedTextField(
                value = filter,
                onValueChange = { filter = it },
                modifier = Modifier.weight(1f).testTag("favorites-filter"),
                label = FavoritesScreenSingletons.lambda_1114188252,
                singleLine = true,
                trailingIcon = if (filter.isEmpty()) {
                    null
                } else {
                    { IconButton(onClick = { filter = "" }, content = FavoritesScreenSingletons.lambda_1509073814) }
                },
            )
            // onGloballyPositioned calls the callback with fresh coordinates after each layout
            // pass that places the button.
            IconButton(
                onClick = onManageGroups,
                modifier = Modifier.onGloballyPositioned(onManageGuideTargetBoundsChanged),
                content = FavoritesScreenSingletons.lambda_770807406,
            )
        }
        // Only the body switches with mode; the bar above and the guide card below stay in place.
        when (mode) {
            FavoritesMode.Boards -> {
                // Case-sensitive substring match on any of the three names, e.g. query "x" keeps a
                // board named "a" whose area is "box"; an empty query keeps all boards.
                val items = boards.filter { query.isEmpty() || query in it.boardName || query in it.areaName || query in it.categoryName }
                // A second way into onManageGroups, shown only in board mode, besides the icon
                // button in the bar.
                TextButton(onClick = onManageGroups, content = FavoritesScreenSingletons.lambda_432097108)
                // The message tells an empty favorites list apart from a filter that matched
                // nothing; the LazyColumn below is still composed, just empty.
                if (items.isEmpty()) {
                    Text(
                        if (boards.isEmpty()) "お気に入りの板はありません" else "一致する板はありません",
                        Modifier.padding(24.dp),
                        color = LocalBsSemanticColors.current.textSecondary,
                    )
                }
                // Content, key and content type are all built from the same filtered list, so an
                // index from items(count = items.size) means the same board in all three.
                val itemContent = BoardItemContent(items, onBoardSelected, onBoardFavoriteToggle)
                LazyColumn(Modifier.weight(1f).fillMaxWidth().testTag("favorite-boards")) {
                    // LazyColumn needs keys that are unique within the list, so boardRouteKey has
                    // to differ between the boards shown.
                    items(
                        count = items.size,
                        key = BoardItemKey({ _, board -> board.boardRouteKey }, items),
                        contentType = BoardItemContentType(items),
                    ) { index -> itemContent.invoke(this, index) }
                }
            }
            // Weight 1 lets the pager fill the height between the top bar and the bottom panel.
            FavoritesMode.Threads -> FavoriteThreadPages(
                groups = groups,
                selectedGroupKey = selectedGroupKey,
                threadsByGroup = threadsByGroup,
                query = query,
                onGroupSelected = onGroupSelected,
                onThreadSelected = onThreadSelected,
                onThreadFavoriteToggle = onThreadFavoriteToggle,
                onGroupGuideTargetBoundsChanged = onGroupGuideTargetBoundsChanged,
                modifier = Modifier.weight(1f),
            )
        }
        // Shown in both modes. A tap only calls onRefreshGuideDismiss, so the card stays until the
        // caller clears showRefreshGuide.
        if (showRefreshGuide) {
            Surface(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp).clickable(onClick = onRefreshGuideDismiss),
                color = MaterialTheme.colorScheme.primaryContainer,
                shape = MaterialTheme.shapes.large,
                content = FavoritesScreenSingletons.lambda_386186019,
            )
        }
        // The refresh and patrol panel exists only in thread mode.
        if (mode == FavoritesMode.Threads) {
            // Reads the unfiltered list, so the filter never changes whether patrol is enabled; a
            // selected key with no entry in the map gives an empty list and a disabled button.
            val unreadInGroup = threadsByGroup[selectedGroupKey].orEmpty().any { it.hasUnread }
            Surface(tonalElevation = 2.dp, modifier = Modifier.fillMaxWidth()) {
                Column {
                    Row(
                        Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // With no groups there is nothing to refresh, so the button is disabled.
                        BsRefreshButton(contentDescription = "お気に入りを更新", enabled = groups.isNotEmpty(), onClick = onRefresh)
                        Column(Modifier.weight(1f)) {
                            // While refreshing, the status names the board in progress, e.g. "更新中:
                            // X" for refreshingBoardName "X", or plain "更新中" when it is null.
                            // Otherwise the caller's message is shown, and a null message shows no
                            // text.
                            val status = when {
                                isRefreshing -> refreshingBoardName?.let { "更新中: $it" } ?: "更新中"
                                else -> refreshStatusMessage
                            }
                            if (status != null) {
                                // Tappable only after the refresh ends and when failure details
                                // exist. The error colour likewise applies only when not
                                // refreshing, and the text is cut with an ellipsis at one line
                                // while refreshing and two lines after.
                                Text(
                                    status,
                                    modifier = Modifier
                                        .testTag("favorite-refresh-status")
                                        .clickable(enabled = !isRefreshing && hasRefreshFailureDetails, onClick = onShowRefreshFailureDetails),
                                    style = MaterialTheme.typography.bodySmall,
                                    color = if (refreshStatusIsError && !isRefreshing) MaterialTheme.colorScheme.error else LocalBsSemanticColors.current.textSecondary,
                                    maxLines = if (isRefreshing) 1 else 2,
                                    overflow = TextOverflow.Ellipsis,
                                )
                            }
                        }
                        BsActionButton(text = "巡回", onClick = onPatrol, enabled = unreadInGroup)
                    }
                    // The thin line is the share of the group's boards already checked; failed
                    // boards count as checked and turn the line the error colour.
                    if (refreshProgress != null) {
                        // Shown whenever the caller supplies a progress object, independent of
                        // isRefreshing; fraction is read through the lambda form of progress.
                        LinearProgressIndicator(
                            progress = { refreshProgress.fraction },
                            modifier = Modifier.fillMaxWidth().testTag("favorite-refresh-progress"),
                            color = if (refreshProgress.failedBoards > 0) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Shows one pager page per favorite group, each a filtered LazyColumn of that group's threads,
 * with tabs above only when there is more than one group. Two effects keep the pager's current
 * page and the caller's selected group key in step.
 */
@Composable
private fun FavoriteThreadPages(
    groups: List<FavoriteGroupUi>,
    selectedGroupKey: Long,
    threadsByGroup: Map<Long, List<FavoriteThreadUi>>,
    query: String,
    onGroupSelected: (Long) -> Unit,
    onThreadSelected: (FavoriteThreadUi) -> Unit,
    onThreadFavoriteToggle: (FavoriteThreadUi) -> Unit,
    onGroupGuideTargetBoundsChanged: (LayoutCoordinates?) -> Unit,
    modifier: Modifier,
) {
    // indexOfFirst gives -1 when no group has the key, which becomes page 0; e.g. keys [5, 9] with
    // selectedGroupKey 9 give page 1.
    val selectedPage = groups.indexOfFirst { it.key == selectedGroupKey }.coerceAtLeast(0)
    // initialPage is used only when the state is first created; later selection changes reach the
    // pager through the second effect below. The page count lambda always reads the current
    // groups.size.
    val pagerState = rememberPagerState(initialPage = selectedPage) { groups.size }
    val scope = rememberCoroutineScope()
    // A swipe selects the group of the page it settles on; a group chosen elsewhere moves the
    // pager to its page.
    LaunchedEffect(pagerState, groups) {
        // snapshotFlow emits the current page once at start and again each time it changes. The
        // effect restarts with a new collector whenever the groups list changes.
        snapshotFlow { pagerState.currentPage }.collect(GroupPageSelectCollector(groups, onGroupSelected))
    }
    LaunchedEffect(selectedPage, groups.size) {
        // Skipped when selectedPage is out of range, which is the case with no groups (page 0,
        // size 0), and when the pager is already there. scrollToPage jumps without animation,
        // unlike a tab tap.
        if (selectedPage < groups.size && pagerState.currentPage != selectedPage) pagerState.scrollToPage(selectedPage)
    }
    Column(modifier.fillMaxWidth()) {
        // With a single group there is no tab row, so the group bounds callback is not called from
        // here.
        if (groups.size > 1) {
            ScrollableTabRow(
                selectedTabIndex = pagerState.currentPage.coerceIn(0, groups.lastIndex),
                modifier = Modifier.onGloballyPositioned(onGroupGuideTargetBoundsChanged),
                edgePadding = 8.dp,
            ) {
                groups.forEachIndexed { index, group ->
                    Tab(
                        selected = index == pagerState.currentPage,
                        onClick = { scope.launch { pagerState.animateScrollToPage(index) } },
                        text = { Text(if (group.unreadCount > 0) "${group.name} (${group.unreadCount})" else group.name) },
                    )
                }
            }
        }
        // With no groups the pager has zero pages, so this message is the only content.
        if (groups.isEmpty()) {
            Text("お気に入りのスレはありません", Modifier.padding(24.dp), color = LocalBsSemanticColors.current.textSecondary)
        }
        // Pages are keyed by group key, so a page follows its group when groups are reordered; the
        // keys must be unique.
        HorizontalPager(state = pagerState, modifier = Modifier.weight(1f).fillMaxWidth(), key = { groups[it].key }) { page ->
            val threads = threadsByGroup[groups[page].key].orEmpty()
            // Each page filters its own threads by title or board name with the same trimmed query
            // as board mode.
            val items = threads.filter { query.isEmpty() || query in it.title || query in it.boardName }
            val itemContent = ThreadItemContent(items, onThreadSelected, onThreadFavoriteToggle)
            Column(Modifier.fillMaxSize()) {
                // Same two messages as board mode: no favorites in this group, or none matching
                // the filter.
                if (items.isEmpty()) {
                    Text(
                        if (threads.isEmpty()) "お気に入りのスレはありません" else "一致するスレはありません",
                        Modifier.padding(24.dp),
                        color = LocalBsSemanticColors.current.textSecondary,
                    )
                }
                LazyColumn(Modifier.fillMaxSize().testTag("favorite-threads")) {
                    // Items are keyed by thread.id, which must be unique within one group's list.
                    items(
                        count = items.size,
                        key = ThreadItemKey({ _, thread -> thread.id }, items),
                        contentType = ThreadItemContentType(items),
                    ) { index -> itemContent.invoke(this, index) }
                }
            }
        }
    }
}
