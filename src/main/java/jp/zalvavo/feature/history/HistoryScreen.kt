/*
 * Shows a paged list of recently opened threads with a multi-select delete flow, and hands every
 * data change to the caller through callbacks. HistoryScreen keeps its own selection state: a
 * selection-mode flag, the selected ids, and the ids waiting for delete confirmation. It derives
 * the selectable ids from the non-favorite threads, so favorites can never be selected. A long
 * press, or a tap while in selection mode, toggles a row. The header buttons select all, clear, or
 * open a confirmation dialog whose two actions call onDeleteHistoryThreads with true or false and
 * then reset the selection. The pager bar only reports page - 1 or page + 1 to onPageChanged, and
 * small private composables draw the badge, the buttons and the pager.
 */
package jp.zalvavo.feature.history

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import jp.zalvavo.core.ads.TopBannerAd
import jp.zalvavo.core.debug.DebugEventSink
import jp.zalvavo.core.debug.NoOpDebugEventSink
import jp.zalvavo.core.designsystem.BsActionButton
import jp.zalvavo.core.designsystem.BsActionStyle
import jp.zalvavo.core.designsystem.BsEmojiText
import jp.zalvavo.core.designsystem.BsPagerControls
import jp.zalvavo.core.designsystem.BsShapes
import jp.zalvavo.core.designsystem.LocalBsListDensityTokens
import jp.zalvavo.core.designsystem.LocalBsSemanticColors

/**
 * Selection state lives only in remember, so it is local to this composition. page is treated as
 * 1-based: the pager enables "previous" only when page > 1, and the header prints page unchanged.
 */
@OptIn(ExperimentalLayoutApi::class, ExperimentalFoundationApi::class)
@Composable
fun HistoryScreen(
    historyThreads: List<HistoryThreadUi>,
    page: Int,
    pageCount: Int,
    totalCount: Int,
    onPageChanged: (Int) -> Unit,
    onThreadSelected: (HistoryThreadUi) -> Unit,
    onThreadFavoriteToggle: (HistoryThreadUi) -> Unit,
    onDeleteHistoryThreads: (List<String>, Boolean) -> Unit,
    sink: DebugEventSink = NoOpDebugEventSink(),
) {
    val colors = LocalBsSemanticColors.current
    val listDensity = LocalBsListDensityTokens.current
    val context = LocalContext.current
    var selectionMode by remember { mutableStateOf(false) }
    var selectedThreadIds by remember { mutableStateOf(emptySet<String>()) }
    // A non-null value is what shows the confirmation dialog. It holds a copy of the ids taken
    // when Delete was pressed, so the dialog acts on that snapshot.
    var pendingDeleteIds by remember { mutableStateOf<List<String>?>(null) }
    // This is recomputed only when a different historyThreads list arrives. For example, threads A
    // (favorite), B and C give {B, C}.
    val selectableThreadIds = remember(historyThreads) {
        historyThreads.filterNot { it.isFavorite }.map { it.threadId }.toSet()
    }

    // Favorites cannot be selected; an empty selection leaves selection mode.
    fun toggleSelection(thread: HistoryThreadUi) {
        if (thread.isFavorite) return
        // Any toggle turns selection mode on, so a long press outside selection mode starts it
        // with that row already selected.
        selectionMode = true
        selectedThreadIds = if (thread.threadId in selectedThreadIds) {
            selectedThreadIds - thread.threadId
        } else {
            selectedThreadIds + thread.threadId
        }
        // Removing the last id leaves the mode. For example, with {B} selected, toggling B gives
        // {} and selectionMode becomes false.
        if (selectedThreadIds.isEmpty()) selectionMode = false
    }

    // When a new list arrives, ids that are no longer selectable are dropped. That covers rows
    // that left the current page and rows that became favorites. selectableThreadIds is rebuilt in
    // the same composition because it is keyed on the same list. For example, {B, C} with C now a
    // favorite becomes {B}; if nothing remains, selection mode ends.
    LaunchedEffect(historyThreads) {
        selectedThreadIds = selectedThreadIds.filter { it in selectableThreadIds }.toSet()
        if (selectionMode && selectedThreadIds.isEmpty()) {
            selectionMode = false
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
    ) {
        Column(modifier = Modifier.fillMaxSize()) {
            TopBannerAd(placement = "history", debugEventSink = sink)
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(MaterialTheme.colorScheme.surface)
                    .padding(20.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                Text("最近開いたスレッド", color = colors.textSecondary, style = MaterialTheme.typography.bodyMedium)
                // Shows the caller-supplied total and page number, not values counted from
                // historyThreads.
                Text("全${totalCount}件 / ${page}ページ目", color = colors.textSecondary, style = MaterialTheme.typography.labelMedium)
                // The count and action buttons exist only in selection mode, so they vanish as
                // soon as the selection empties.
                if (selectionMode) {
                    FlowRow(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        Text(
                            text = "${selectedThreadIds.size}件選択中",
                            color = MaterialTheme.colorScheme.primary,
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.labelMedium,
                        )
                        FlowRow(
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalArrangement = Arrangement.spacedBy(8.dp),
                        ) {
                            HistoryActionButton(
                                text = "全選択",
                                enabled = selectableThreadIds.isNotEmpty(),
                            ) {
                                // Assigns the selectable set itself, so every non-favorite row on
                                // this page is selected. The button is disabled when that set is
                                // empty, which keeps the mode flag consistent.
                                selectedThreadIds = selectableThreadIds
                                selectionMode = selectedThreadIds.isNotEmpty()
                            }
                            HistoryActionButton(text = "解除", enabled = true) {
                                selectedThreadIds = emptySet()
                                selectionMode = false
                            }
                            HistoryActionButton(
                                text = "削除",
                                enabled = selectedThreadIds.isNotEmpty(),
                                danger = true,
                            ) {
                                // Converting to a list freezes the current selection for the
                                // dialog. The selection itself stays intact until the user
                                // confirms or picks history-only.
                                pendingDeleteIds = selectedThreadIds.toList()
                            }
                        }
                    }
                }
            }
            // weight(1f) gives the list all height left below the banner and header. The pager bar
            // is drawn over the bottom of this Box rather than below it.
            Box(modifier = Modifier.weight(1f)) {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.spacedBy(listDensity.itemSpacing(1.dp)),
                ) {
                    // threadId is the item key, so it must be unique within historyThreads,
                    // because LazyColumn rejects duplicate keys.
                    itemsIndexed(historyThreads, key = { _, thread -> thread.threadId }) { index, thread ->
                        val selected = thread.threadId in selectedThreadIds
                        // The title is rebuilt for each row on every composition, using the
                        // density-adjusted title size and fixed 18.sp emoji.
                        val displayTitle = buildHistoryThreadDisplayTitle(
                            rawTitle = thread.title,
                            baseFontSize = listDensity.titleStyle(MaterialTheme.typography.bodyMedium).fontSize,
                            rangeTextColor = colors.resNumber,
                            emojiSizeSp = 18.sp,
                        )
                        // A tap opens the thread only outside selection mode; inside it, the tap
                        // toggles selection instead. A long press always toggles, and toggling
                        // ignores favorites.
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .combinedClickable(
                                    onClick = {
                                        if (selectionMode) {
                                            toggleSelection(thread)
                                        } else {
                                            onThreadSelected(thread)
                                        }
                                    },
                                    onLongClick = {
                                        toggleSelection(thread)
                                    },
                                )
                                .background(
                                    color = when {
                                        // The first matching case wins: selected, then fully
                                        // fetched, then favorite, then zebra striping by index. A
                                        // fully fetched favorite gets the tertiary tint, not
                                        // favoriteSurface. An ordinary row at index 3 gets
                                        // surfaceContainerLow.
                                        selected -> colors.selectionSurface
                                        thread.isFullFetched -> MaterialTheme.colorScheme.tertiaryContainer.copy(alpha = 0.28f)
                                        thread.isFavorite -> colors.favoriteSurface
                                        index % 2 == 0 -> MaterialTheme.colorScheme.surface
                                        else -> MaterialTheme.colorScheme.surfaceContainerLow
                                    },
                                )
                                .border(
                                    width = if (selected) 1.dp else 0.dp,
                                    color = if (selected) colors.selectionStroke else Color.Transparent,
                                )
                                .padding(
                                    horizontal = listDensity.horizontalPadding(12.dp),
                                    vertical = listDensity.verticalPadding(10.dp),
                                ),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(10.dp),
                        ) {
                            Column(modifier = Modifier.weight(1f)) {
                                BsEmojiText(
                                    text = displayTitle.text,
                                    inlineContent = displayTitle.inlineContent,
                                    fontWeight = FontWeight.Bold,
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis,
                                    style = listDensity.titleStyle(MaterialTheme.typography.bodyMedium),
                                )
                                // lastOpenedAt is read as epoch milliseconds.
                                Text(
                                    "${thread.boardName} / ${historyTimeText(thread.lastOpenedAt)}",
                                    color = colors.textSecondary,
                                    style = listDensity.metadataStyle(MaterialTheme.typography.labelSmall),
                                )
                            }
                            // The "満" badge appears only for fully fetched threads and sits
                            // between the text column and the star.
                            if (thread.isFullFetched) {
                                FullThreadBadge()
                            }
                            // The star has its own click handler, so tapping it toggles the
                            // favorite without opening or selecting the row. A long press on it
                            // shares the star, the title and sourceUrl.
                            BsEmojiText(
                                text = if (thread.isFavorite) "★" else "☆",
                                color = if (thread.isFavorite) {
                                    MaterialTheme.colorScheme.primary
                                } else {
                                    colors.textSecondary
                                },
                                fontWeight = FontWeight.ExtraBold,
                                textAlign = TextAlign.Center,
                                modifier = Modifier
                                    .size(44.dp)
                                    .shareableEmojiLongPress(
                                        context = context,
                                        summary = "${if (thread.isFavorite) "★" else "☆"} ${displayTitle.text}",
                                        url = thread.sourceUrl,
                                    )
                                    .clickable { onThreadFavoriteToggle(thread) }
                                    .padding(12.dp),
                                style = listDensity.metadataStyle(MaterialTheme.typography.labelMedium),
                                emojiSize = 18.sp,
                            )
                        }
                        HorizontalDivider()
                    }
                    // This trailing 84dp spacer lets the last row scroll clear of the overlaid
                    // pager bar.
                    item {
                        Spacer(modifier = Modifier.height(84.dp))
                    }
                }
                // The bar only asks for the neighbouring page. Whether that page is in range is
                // left to the enabled flags inside HistoryPagerBar.
                HistoryPagerBar(
                    page = page,
                    pageCount = pageCount,
                    onPrevious = { onPageChanged(page - 1) },
                    onNext = { onPageChanged(page + 1) },
                    modifier = Modifier.align(Alignment.BottomCenter),
                )
            }
        }

        // Dismissing or cancelling only clears pendingDeleteIds, so the selection survives. Both
        // delete buttons pass the frozen targetIds, true for "全削除" and false for "履歴のみ", and then
        // clear the selection and leave selection mode.
        pendingDeleteIds?.let { targetIds ->
            AlertDialog(
                onDismissRequest = { pendingDeleteIds = null },
                title = { Text("キャッシュ削除") },
                text = {
                    Text(
                        "選択した${targetIds.size}件を削除します。本文キャッシュも削除すると、前回の表示位置とレスの色マークも消え、次回開いた時に本文を取得し直します。",
                        style = MaterialTheme.typography.bodyMedium,
                    )
                },
                confirmButton = {
                    TextButton(
                        onClick = {
                            onDeleteHistoryThreads(targetIds, true)
                            pendingDeleteIds = null
                            selectedThreadIds = emptySet()
                            selectionMode = false
                        },
                    ) { Text("全削除") }
                },
                dismissButton = {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Cancel shares the dismiss path and calls nothing on the caller.
                        TextButton(onClick = { pendingDeleteIds = null }) { Text("キャンセル") }
                        TextButton(
                            onClick = {
                                onDeleteHistoryThreads(targetIds, false)
                                pendingDeleteIds = null
                                selectedThreadIds = emptySet()
                                selectionMode = false
                            },
                        ) { Text("履歴のみ") }
                    }
                },
            )
        }
    }
}

/**
 * A 999dp corner radius is larger than the badge, so the surface draws as a pill.
 */
@Composable
private fun FullThreadBadge() {
    val listDensity = LocalBsListDensityTokens.current
    Surface(
        shape = RoundedCornerShape(999.dp),
        color = MaterialTheme.colorScheme.tertiaryContainer,
        contentColor = MaterialTheme.colorScheme.onTertiaryContainer,
    ) {
        Text(
            text = "満",
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
            fontWeight = FontWeight.Bold,
            style = listDensity.metadataStyle(MaterialTheme.typography.labelSmall),
        )
    }
}

private fun historyTimeText(timestamp: Long): String {
    // A new formatter is built on each call, so no SimpleDateFormat instance is shared. The
    // device's default time zone applies, and the year is dropped. For example, 0 shown at UTC+9
    // gives "01/01 09:00".
    val formatter = SimpleDateFormat("MM/dd HH:mm", Locale.JAPAN)
    return formatter.format(Date(timestamp))
}

/**
 * danger maps to BsActionStyle.Danger and everything else to Secondary, so only the delete button
 * is styled as destructive.
 */
@Composable
private fun HistoryActionButton(
    text: String,
    enabled: Boolean,
    danger: Boolean = false,
    onClick: () -> Unit,
) {
    BsActionButton(
        text = text,
        onClick = onClick,
        enabled = enabled,
        style = if (danger) BsActionStyle.Danger else BsActionStyle.Secondary,
    )
}

@Composable
private fun HistoryPagerBar(
    page: Int,
    pageCount: Int,
    onPrevious: () -> Unit,
    onNext: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The outer padding(16.dp) is applied outside the surface, leaving a gap between the floating
    // bar and the screen edges.
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .padding(16.dp),
        shape = BsShapes.Toolbar,
        color = MaterialTheme.colorScheme.surface,
        shadowElevation = 2.dp,
    ) {
        // Previous needs page > 1 and next needs page < pageCount. With page 1 and pageCount 0 or
        // 1, both are disabled. The "100" in the labels is fixed text, and nothing here ties it to
        // the list length.
        BsPagerControls(
            indicatorText = "$page / $pageCount",
            previousText = "前の100件",
            nextText = "次の100件",
            previousEnabled = page > 1,
            nextEnabled = page < pageCount,
            onPrevious = onPrevious,
            onNext = onNext,
        )
    }
}
