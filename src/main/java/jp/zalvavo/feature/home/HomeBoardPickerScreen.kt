/*
 * Shows a two-step board picker: the user chooses an area from chips, then opens categories in
 * that area to reach a board. A repository flow of flat board-tree rows is regrouped into areas,
 * categories and boards. The same repository is asked once to sync the area list, and again
 * whenever the selected area changes or a refresh is forced. One counter of running syncs drives
 * the progress row and disables the refresh button, and one error slot shows the latest failure.
 * Screen bounds of the overseas chip and the country row are passed up to the caller, and reset to
 * null once these targets are no longer shown.
 */
package jp.zalvavo.feature.home

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import jp.zalvavo.core.database.v2.V2RuntimeBoardTreeRow
import jp.zalvavo.core.designsystem.BsChoiceChip
import jp.zalvavo.core.designsystem.BsFavoriteButton
import jp.zalvavo.core.designsystem.BsRefreshButton
import jp.zalvavo.core.designsystem.BsTheme
import jp.zalvavo.core.designsystem.LocalBsListDensityTokens
import jp.zalvavo.core.designsystem.LocalBsSemanticColors
import jp.zalvavo.core.designsystem.bsAlternatingRowColor
import jp.zalvavo.core.repository.CatalogRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

/**
 * Stateless about the selection: the selected area id comes from the caller and changes only
 * through onAreaSelected, so the caller must feed the new id back for chips and boards to update.
 */
@OptIn(ExperimentalFoundationApi::class, ExperimentalLayoutApi::class)
@Composable
internal fun HomeBoardPickerScreen(
    repository: CatalogRepository,
    selectedAreaId: String?,
    onAreaSelected: (String) -> Unit,
    onBoardSelected: (BoardUi) -> Unit,
    onOverseasGuideTargetBoundsChanged: (Rect?) -> Unit = {},
    onOverseasCountryGuideTargetBoundsChanged: (Rect?) -> Unit = {},
    onOverseasSelected: () -> Unit = {},
) {
    val colors = LocalBsSemanticColors.current
    val density = LocalBsListDensityTokens.current
    // The flow starts from an empty list, so the first frames have no areas and the auto-select
    // effect below does nothing until real rows arrive.
    val rows by repository.observeBoardTree().collectAsState(initial = emptyList())
    // Regrouping runs only when a new row list is emitted, so recompositions from other state
    // changes do not rebuild the tree.
    val areas = remember(rows) { rows.toAreaUiList() }
    val lastRenderableAreas = remember { mutableStateOf(emptyList<AreaUi>()) }
    // While no area has categories yet, keep showing the last list that had some.
    val renderableAreas = if (areas.any { it.categories.isNotEmpty() }) {
        areas
    } else {
        lastRenderableAreas.value.ifEmpty { areas }
    }
    // Counts syncs rather than holding a flag because the area sync and a board sync can run at
    // the same time. For example, area sync starts (1), board sync starts (2), area sync ends (1):
    // the indicator stays on until the count is back to 0.
    val activeSyncCount = remember { mutableIntStateOf(0) }
    val isRefreshing = remember { derivedStateOf { activeSyncCount.intValue > 0 } }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    // Holds the id of an area whose boards must be re-fetched even if fresh; it is a key of the
    // board-sync effect, so setting it restarts that effect.
    val forceRefreshAreaId = remember { mutableStateOf<String?>(null) }
    val showOverseasCountries = remember { mutableStateOf(false) }
    // Open/closed state per category id, defaulting to closed; it is never cleared, so it survives
    // switching areas and back.
    val expandedCategories = remember { mutableStateMapOf<String, Boolean>() }
    // Areas whose boards were synced successfully during this screen's lifetime; used to skip
    // repeat syncs for areas that still have no boards.
    val syncedAreaIds = remember { mutableStateMapOf<String, Boolean>() }
    val scope = rememberCoroutineScope()

    // Looked up in the possibly stale renderable list, so a selection still resolves while the
    // fresh rows have no categories.
    val selectedArea = renderableAreas.firstOrNull { it.id == selectedAreaId }
    // Only the kinds "domestic" and "overseas_country" are shown as chips; areas of any other kind
    // stay in the list but get no chip.
    val selectedAreaIsOverseas = selectedArea?.kind == "overseas_country"
    val domesticAreas = renderableAreas.filter { it.kind == "domestic" }
    val overseasAreas = renderableAreas.filter { it.kind == "overseas_country" }

    // Runs once when the screen enters composition. The first failure handler rethrows
    // cancellation so leaving the screen does not leave an error message behind; any other failure
    // shows its message or a fixed fallback text.
    LaunchedEffect(Unit) {
        activeSyncCount.intValue += 1
        errorMessage.value = null
        runCatching { repository.syncAreas() }
            .onFailure { throwable ->
                if (throwable is CancellationException) throw throwable
            }
            .onFailure { throwable ->
                errorMessage.value = throwable.message ?: "エリア一覧の取得に失敗しました"
            }
        activeSyncCount.intValue -= 1
    }

    // Keyed on the regrouped areas, so it runs on every new tree. It first remembers the list if
    // it has categories, which feeds the fallback used for renderableAreas in later compositions.
    LaunchedEffect(areas) {
        if (areas.any { it.categories.isNotEmpty() }) {
            lastRenderableAreas.value = areas
        }

        // Chooses a default when nothing is selected or the selection vanished from the list: the
        // first domestic area, otherwise the first area of any kind. The emptiness check keeps
        // first() from throwing.
        if (
            renderableAreas.isNotEmpty() &&
            (selectedAreaId == null || renderableAreas.none { it.id == selectedAreaId })
        ) {
            onAreaSelected(renderableAreas.firstOrNull { it.kind == "domestic" }?.id ?: renderableAreas.first().id)
        }
        // When the current selection is an overseas country, the country row is opened so its chip
        // is visible and marked.
        if (renderableAreas.any { it.id == selectedAreaId && it.kind == "overseas_country" }) {
            showOverseasCountries.value = true
        }
    }

    // Keyed on the area key and the forced id, so it restarts when the user switches area or
    // presses refresh; the previous run is cancelled.
    LaunchedEffect(selectedArea?.areaKey, forceRefreshAreaId.value) {
        val area = selectedArea ?: return@LaunchedEffect
        val shouldForce = forceRefreshAreaId.value == area.id
        // If the check fails, it counts as no boards stored, which leans toward syncing.
        val boardsExists = runCatching { repository.hasBoardsForArea(area.areaKey) }
            .onFailure { throwable -> if (throwable is CancellationException) throw throwable }
            .getOrDefault(false)
        // If the staleness check fails, it counts as needing refresh, again leaning toward
        // syncing.
        val needsRefresh = runCatching {
            repository.shouldRefreshBoardsForArea(area.areaKey)
        }.onFailure { throwable -> if (throwable is CancellationException) throw throwable }
            .getOrDefault(true)

        // Skips the network when boards are stored and not stale, unless refresh was forced.
        if (!shouldForce && boardsExists && !needsRefresh) {
            return@LaunchedEffect
        }

        // Covers an area that was synced but still has no boards: not forced, marked synced, not
        // stale, so it does not sync again on every revisit.
        if (!shouldForce && syncedAreaIds[area.id] == true && !needsRefresh) return@LaunchedEffect
        activeSyncCount.intValue += 1
        errorMessage.value = null
        // The decrement sits in finally so the counter drops even when cancellation is rethrown;
        // otherwise the indicator and a disabled refresh button would stick.
        try {
            runCatching { repository.syncBoardsForArea(area.areaKey) }
                .onFailure { throwable ->
                    if (throwable is CancellationException) throw throwable
                }
                .onSuccess { syncedAreaIds[area.id] = true }
                .onFailure { throwable ->
                    errorMessage.value = throwable.message ?: "板一覧の取得に失敗しました"
                }
        } finally {
            activeSyncCount.intValue -= 1
        }
        // Reset to null so a later press on the same area changes the effect key again and starts
        // a new run.
        if (shouldForce) {
            forceRefreshAreaId.value = null
        }
    }

    // Tells the caller to drop stale guide bounds: the country-row bounds when the row is hidden
    // or there are no overseas areas, and the overseas-chip bounds when that chip is not shown.
    LaunchedEffect(showOverseasCountries.value, overseasAreas.isNotEmpty()) {
        if (!showOverseasCountries.value || overseasAreas.isEmpty()) {
            onOverseasCountryGuideTargetBoundsChanged(null)
        }
        if (overseasAreas.isEmpty()) {
            onOverseasGuideTargetBoundsChanged(null)
        }
    }

    // One scrolling list: an intro block with status and area chips, then, only when an area is
    // resolved, a sticky area header and a block with its categories.
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
        verticalArrangement = Arrangement.spacedBy(density.itemSpacing(1.dp)),
    ) {
        item {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(MaterialTheme.colorScheme.surface)
                    .padding(
                        horizontal = density.horizontalPadding(20.dp),
                        vertical = density.verticalPadding(20.dp),
                    ),
                verticalArrangement = Arrangement.spacedBy(density.contentSpacing(16.dp)),
            ) {
                Text(
                    text = "エリアを選び、カテゴリを展開して板へ進みます。",
                    color = colors.textSecondary,
                    style = MaterialTheme.typography.bodyMedium,
                )
                // Shown while any sync counted above is running.
                if (isRefreshing.value) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        CircularProgressIndicator(
                            modifier = Modifier.padding(2.dp),
                            strokeWidth = 2.dp,
                        )
                        Text(
                            text = "取得中…",
                            color = colors.textSecondary,
                            style = MaterialTheme.typography.labelMedium,
                        )
                    }
                }
                errorMessage.value?.let { message ->
                    Text(
                        text = message,
                        color = colors.danger,
                        style = MaterialTheme.typography.labelMedium,
                    )
                }
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(density.itemSpacing(8.dp)),
                    verticalArrangement = Arrangement.spacedBy(density.itemSpacing(8.dp)),
                ) {
                    // Choosing a domestic area also closes the country row.
                    domesticAreas.forEach { area ->
                        AreaChip(
                            label = area.name,
                            selected = area.id == selectedAreaId,
                            onClick = {
                                showOverseasCountries.value = false
                                onAreaSelected(area.id)
                            },
                        )
                    }
                    if (overseasAreas.isNotEmpty()) {
                        // Marked while the country row is open or while an overseas country is
                        // selected, even if the row was closed. Its bounds are reported on every
                        // layout pass for the caller's guide.
                        AreaChip(
                            label = "海外",
                            selected = showOverseasCountries.value || selectedAreaIsOverseas,
                            modifier = Modifier.onGloballyPositioned { coordinates ->
                                onOverseasGuideTargetBoundsChanged(coordinates.boundsInRoot())
                            },
                            onClick = {
                                showOverseasCountries.value = true
                                onOverseasSelected()
                            },
                        )
                    }
                }
                // The whole country row reports its bounds as a second guide target.
                if (showOverseasCountries.value && overseasAreas.isNotEmpty()) {
                    FlowRow(
                        modifier = Modifier.onGloballyPositioned { coordinates ->
                            onOverseasCountryGuideTargetBoundsChanged(coordinates.boundsInRoot())
                        },
                        horizontalArrangement = Arrangement.spacedBy(density.itemSpacing(8.dp)),
                        verticalArrangement = Arrangement.spacedBy(density.itemSpacing(8.dp)),
                    ) {
                        overseasAreas.forEach { area ->
                            AreaChip(
                                label = area.name,
                                selected = area.id == selectedAreaId,
                                onClick = { onAreaSelected(area.id) },
                            )
                        }
                    }
                }
            }
        }

        // Smart-cast is possible because selectedArea is a local val; the header and categories
        // exist only for a resolved area.
        if (selectedArea != null) {
            stickyHeader {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(MaterialTheme.colorScheme.surface)
                        .padding(
                            horizontal = density.horizontalPadding(20.dp),
                            vertical = density.verticalPadding(16.dp),
                        ),
                    verticalArrangement = Arrangement.spacedBy(density.contentSpacing(12.dp)),
                ) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            text = selectedArea.name,
                            color = MaterialTheme.colorScheme.onSurface,
                            fontWeight = FontWeight.Bold,
                            style = density.titleStyle(MaterialTheme.typography.titleLarge),
                        )
                        // Disabled during any sync, including the area-list sync. A press clears
                        // the synced mark and sets the forced id, which restarts the board-sync
                        // effect for this area.
                        BsRefreshButton(
                            contentDescription = "板一覧を更新",
                            enabled = !isRefreshing.value,
                            onClick = {
                                syncedAreaIds.remove(selectedArea.id)
                                forceRefreshAreaId.value = selectedArea.id
                            },
                        )
                    }
                    Text(
                        text = "板一覧は1日ごとに自動更新します。",
                        color = colors.textSecondary,
                        style = density.metadataStyle(MaterialTheme.typography.labelMedium),
                    )
                }
            }
            item {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(MaterialTheme.colorScheme.background)
                        .padding(
                            horizontal = density.horizontalPadding(20.dp),
                            vertical = density.verticalPadding(16.dp),
                        ),
                    verticalArrangement = Arrangement.spacedBy(density.contentSpacing(12.dp)),
                ) {
                    // An empty category list covers both a sync still in progress and an area
                    // whose rows produced no complete boards.
                    if (selectedArea.categories.isEmpty()) {
                        Surface(
                            shape = RoundedCornerShape(20.dp),
                            color = colors.surfaceMuted,
                        ) {
                            Text(
                                text = "板を取得中か、カテゴリがまだありません。",
                                modifier = Modifier.padding(16.dp),
                                color = colors.textSecondary,
                                style = MaterialTheme.typography.bodyMedium,
                            )
                        }
                    } else {
                        // The index only picks the alternating background of each category.
                        selectedArea.categories.forEachIndexed { categoryIndex, category ->
                            val expanded = expandedCategories[category.id] ?: false
                            CategorySection(
                                category = category,
                                expanded = expanded,
                                onToggle = { expandedCategories[category.id] = !expanded },
                                onBoardFavoriteToggle = { board ->
                                    scope.launch {
                                        toggleFavoriteAndReport(repository, board) { errorMessage.value = it }
                                    }
                                },
                                onBoardSelected = onBoardSelected,
                                index = categoryIndex,
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Thin wrapper that passes its arguments through to the design-system chip unchanged.
 */
@Composable
private fun AreaChip(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    BsChoiceChip(
        label = label,
        selected = selected,
        onClick = onClick,
        modifier = modifier,
    )
}

/**
 * Stateless: expansion is decided by the caller and changed only through onToggle. The index picks
 * the alternating background, so neighbouring sections differ.
 */
@Composable
internal fun CategorySection(
    category: CategoryUi,
    expanded: Boolean,
    onToggle: () -> Unit,
    onBoardFavoriteToggle: (BoardUi) -> Unit,
    onBoardSelected: (BoardUi) -> Unit,
    index: Int = 0,
) {
    val colors = LocalBsSemanticColors.current
    val density = LocalBsListDensityTokens.current
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                color = bsAlternatingRowColor(index),
                shape = RoundedCornerShape(20.dp),
            )
            .padding(
                horizontal = density.horizontalPadding(12.dp),
                vertical = density.verticalPadding(12.dp),
            ),
        verticalArrangement = Arrangement.spacedBy(density.contentSpacing(10.dp)),
    ) {
        // The whole header row is the tap target for expand and collapse.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = onToggle)
                .padding(horizontal = 4.dp, vertical = density.contentSpacing(6.dp)),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = category.name,
                color = MaterialTheme.colorScheme.onSurface,
                fontWeight = FontWeight.Bold,
                style = density.titleStyle(MaterialTheme.typography.titleLarge),
            )
            Text(
                text = if (expanded) "閉じる" else "開く",
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.labelMedium,
            )
        }

        // Boards are not composed at all while collapsed.
        if (expanded) {
            // Each board gets its own alternating background by its position in the category, and
            // the whole surface opens the board.
            category.boards.forEachIndexed { boardIndex, board ->
                Surface(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable(onClick = { onBoardSelected(board) }),
                    shape = RoundedCornerShape(16.dp),
                    color = bsAlternatingRowColor(boardIndex),
                ) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(min = density.minimumSingleLineItemHeight)
                            .padding(
                                horizontal = density.horizontalPadding(16.dp),
                                vertical = density.verticalPadding(14.dp),
                            ),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The weight makes the name take the leftover width, so the badge and
                        // favorite button keep their size on the right.
                        Text(
                            text = board.name,
                            modifier = Modifier.weight(1f),
                            color = MaterialTheme.colorScheme.onSurface,
                            style = density.titleStyle(MaterialTheme.typography.bodyLarge),
                        )

                        Row(
                            horizontalArrangement = Arrangement.spacedBy(10.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // The count badge appears only when the board has a label. The 999.dp
                            // radius is larger than the badge height, so the ends render fully
                            // rounded.
                            board.favoriteCountLabel?.let { count ->
                                Box(
                                    modifier = Modifier
                                        .background(
                                            color = MaterialTheme.colorScheme.primary,
                                            shape = RoundedCornerShape(999.dp),
                                        )
                                        .padding(horizontal = 10.dp, vertical = 6.dp),
                                    contentAlignment = Alignment.TopStart,
                                ) {
                                    Text(
                                        text = count,
                                        color = MaterialTheme.colorScheme.onPrimary,
                                        style = density.metadataStyle(MaterialTheme.typography.labelMedium),
                                    )
                                }
                            }
                            // Calls back with the board; the favorite state shown comes from the
                            // board data, so it changes only when the repository emits new rows.
                            BsFavoriteButton(
                                isFavorite = board.isFavorite,
                                onClick = { onBoardFavoriteToggle(board) },
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Builds the tree in one pass over the flat rows. A board is kept only when id, key and route key
 * are all present. Boards are sorted by sort order, with missing values last, and then
 * deduplicated by route key, keeping the row with the lowest sort order. For example, route key r
 * at orders 5 and 2 keeps the row at 2. A missing URL or name becomes an empty string, and
 * favorite is true only when the stored value is true. A category with no kept board is dropped.
 */
private fun List<V2RuntimeBoardTreeRow>.toAreaUiList(): List<AreaUi> {
    // Areas are ordered domestic first, then by the first row's area sort order. Sections without
    // a key are dropped and ordered by their smallest category sort order, with missing values
    // last. Both sorts are stable, so ties keep the order of first appearance.
    return groupBy { it.areaKey }
        .toList()
        .sortedWith(
            compareBy<Pair<Long, List<V2RuntimeBoardTreeRow>>> { (_, areaRows) ->
                if (areaRows.first().areaKind == "domestic") 0 else 1
            }.thenBy { (_, areaRows) -> areaRows.first().areaSortOrder },
        )
        .map { (areaKey, areaRows) ->
            val categories = areaRows
                .filter { it.sectionKey != null }
                .groupBy { it.sectionKey!! }
                .toList()
                .sortedBy { (_, sectionRows) -> sectionRows.minOf { it.categorySortOrder ?: Int.MAX_VALUE } }
                .mapNotNull { (sectionKey, sectionRows) ->
                    val boards = sectionRows
                        .filter { it.boardId != null && it.boardKey != null && it.boardRouteKey != null }
                        .sortedBy { it.boardSortOrder ?: Int.MAX_VALUE }
                        .distinctBy { it.boardRouteKey }
                        .map { row ->
                            BoardUi(
                                row.boardId!!,
                                row.boardKey!!,
                                row.boardRouteKey!!,
                                row.boardSourceUrl.orEmpty(),
                                row.boardName.orEmpty(),
                                row.boardIsFavorite == true,
                            )
                        }
                        .takeIf { it.isNotEmpty() }
                    // Categories without any complete board row are dropped.
                    boards?.let {
                        // The category id is the section key as text, and its name comes from the
                        // section's first row, falling back to an empty string.
                        CategoryUi(
                            id = sectionKey.toString(),
                            name = sectionRows.first().categoryName.orEmpty(),
                            boards = it,
                        )
                    }
                }

            // groupBy never makes an empty group, so first() is always there; area-level fields
            // are read only from this first row.
            val first = areaRows.first()

            // A source ctrid of "0" gives the bare source acode as id; otherwise both are joined
            // with a colon, for example acode "A" with ctrid "B" gives "A:B". This id is what the
            // selection and the synced-area map use.
            AreaUi(
                id = if (first.sourceCtrid == "0") first.sourceAcode else "${first.sourceAcode}:${first.sourceCtrid}",
                areaKey = areaKey,
                kind = first.areaKind,
                name = first.areaName,
                categories = categories,
            )
        }
}

/**
 * Renders one expanded category with a single board, without a repository.
 */
@Preview(showBackground = true)
@Composable
private fun HomeBoardPickerScreenPreview() {
    BsTheme {
        CategorySection(
            category = CategoryUi(
                id = "1",
                name = "カテゴリ",
                boards = listOf(BoardUi("board", 1L, 1L, "", "板", false)),
            ),
            expanded = true,
            onToggle = {},
            onBoardFavoriteToggle = {},
            onBoardSelected = {},
        )
    }
}
