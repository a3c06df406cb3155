/*
 * Renders a bounded card that lists a reply tree around one selected response, with a header, an
 * optional bar for fetching missing responses, and a lazy list of rows. CombinedReplyPreviewCard
 * turns a CombinedReplyTree into that list and gives each row to CombinedReplyRow, which draws
 * indentation guides, chooses colors and picks what body to show. The loading, NG-reveal and
 * long-body expansion state arrives as sets, and every action goes out through callbacks. The card
 * itself holds only its scroll position and a coroutine scope, and scrollToResponse uses both to
 * jump to the full copy of a response.
 */
package jp.zalvavo.feature.threadreader

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import jp.zalvavo.core.designsystem.BsActionButton
import jp.zalvavo.core.designsystem.LocalBsSemanticColors
import jp.zalvavo.core.parser.ParsedAnchorToken
import jp.zalvavo.core.settings.LongResponseCollapseThreshold
import jp.zalvavo.core.settings.NgDisplayMode

/**
 * Lays out the header row, the missing-response bar and the tree list inside a surface capped at
 * maxHeight. Selection changes only adjust scrolling and row styling here, and fetching, revealing
 * and expanding are left to the caller's callbacks.
 */
@Composable
internal fun CombinedReplyPreviewCard(
    selectedResponseNo: Int,
    tree: CombinedReplyTree,
    maxHeight: Dp,
    loadingResponseNos: Set<Int>,
    isFetching: Boolean,
    onContinueFetch: () -> Unit,
    onRetryResponse: (Int) -> Unit,
    ngDisplayMode: NgDisplayMode,
    revealedNgResponseNos: Set<Int>,
    longResponseCollapseThreshold: LongResponseCollapseThreshold,
    expandedLongResponseNos: Set<Int>,
    onRevealNgBody: (Int) -> Unit,
    onExpandLongBody: (Int) -> Unit,
    onAnchorClick: (Int, ParsedAnchorToken, Offset) -> Unit,
    onUrlClick: (String) -> Unit,
    onJumpToResponse: (Int) -> Unit,
) {
    val colors = LocalBsSemanticColors.current
    // The list state starts over whenever the selection or the display mode changes.
    val listState = key(selectedResponseNo, tree.displayMode) {
        // Only full rows count as the selected response, never reference rows. When the selected
        // number is not in the rows, indexOfFirst returns -1 and the coercion opens the list at
        // index 0.
        val selectedIndex = tree.rows.indexOfFirst { it.responseNo == selectedResponseNo && !it.isReference }
            .coerceAtLeast(0)
        rememberLazyListState(initialFirstVisibleItemIndex = selectedIndex)
    }
    // Scrolling suspends, so the click handlers that scroll launch it in this scope, which is tied
    // to this composition.
    val scrollScope = rememberCoroutineScope()
    Surface(
        shape = RoundedCornerShape(16.dp),
        color = colors.surfaceRaised,
        tonalElevation = 2.dp,
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant),
    ) {
        Column(
            modifier = Modifier
                .heightIn(max = maxHeight)
                .padding(14.dp)
                .testTag("combined-reply-preview-$selectedResponseNo"),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Text(
                    text = "#$selectedResponseNo の関連ツリー",
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.primary,
                    fontWeight = FontWeight.Bold,
                )
                // Brings the selected response's full row back into view after the user has
                // scrolled or jumped to another response.
                BsActionButton(
                    text = "基準へ",
                    onClick = {
                        scrollToResponse(
                            tree = tree,
                            scope = scrollScope,
                            listState = listState,
                            responseNo = selectedResponseNo,
                        )
                    },
                )
            }
            // The count and fetch bar appear only while the tree reports responses it could not
            // resolve.
            if (tree.missingResponseNos.isNotEmpty()) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    Text(
                        text = "未取得 ${tree.missingResponseNos.size}件",
                        modifier = Modifier.weight(1f),
                        style = MaterialTheme.typography.labelSmall,
                        color = colors.textSecondary,
                    )
                    // The label switches as soon as any response is loading. The button is enabled
                    // only while isFetching is true and nothing is loading, so a second request
                    // cannot start while one is in flight.
                    BsActionButton(
                        text = if (loadingResponseNos.isEmpty()) "取得" else "取得中…",
                        onClick = onContinueFetch,
                        modifier = Modifier.testTag("combined-tree-fetch"),
                        enabled = isFetching && loadingResponseNos.isEmpty(),
                    )
                }
            }
            // weight with fill = false lets the list shrink to its content but never grow past the
            // height left under maxHeight after the header rows.
            LazyColumn(
                modifier = Modifier
                    .weight(1f, fill = false)
                    .fillMaxWidth()
                    .testTag("combined-tree-list"),
                state = listState,
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // Row keys keep each item's identity across tree updates, and LazyColumn needs
                // them to be unique within tree.rows. isSelected compares only responseNo, so a
                // reference row that points at the selected response also gets selected styling.
                items(tree.rows, key = { it.key }) { row ->
                    CombinedReplyRow(
                        row = row,
                        isSelected = row.responseNo == selectedResponseNo,
                        showBranches = row.depth > 0,
                        onSelect = { responseNo ->
                            scrollToResponse(
                                tree = tree,
                                scope = scrollScope,
                                listState = listState,
                                responseNo = responseNo,
                            )
                        },
                        isLoading = row.responseNo in loadingResponseNos,
                        canFetch = isFetching,
                        mode = ngDisplayMode,
                        revealedNgResponseNos = revealedNgResponseNos,
                        threshold = longResponseCollapseThreshold,
                        expandedLongResponseNos = expandedLongResponseNos,
                        onRevealNgBody = onRevealNgBody,
                        onExpandLongBody = onExpandLongBody,
                        onAnchorClick = onAnchorClick,
                        onUrlClick = onUrlClick,
                        onNumberClick = onJumpToResponse,
                        onFetch = onRetryResponse,
                    )
                }
            }
        }
    }
}

/**
 * Jumps the list, without animation, to the first full row for responseNo and does nothing when no
 * such row exists. For rows [#5, #7, #5 as reference], asking for 5 scrolls to index 0 and never
 * to the reference copy.
 */
private fun scrollToResponse(
    tree: CombinedReplyTree,
    scope: CoroutineScope,
    listState: LazyListState,
    responseNo: Int,
) {
    val index = tree.rows.indexOfFirst { row -> row.responseNo == responseNo && !row.isReference }
    if (index < 0) return
    scope.launch {
        listState.scrollToItem(index = index)
    }
}

/**
 * Draws one tree row: indentation and guide lines for its depth, a card colored by mark, selection
 * and reference state, a number line with role labels, a reference summary, and a body chosen by
 * load and NG state.
 */
@Composable
private fun CombinedReplyRow(
    row: CombinedReplyTreeRow,
    isSelected: Boolean,
    showBranches: Boolean,
    onSelect: (Int) -> Unit,
    isLoading: Boolean,
    canFetch: Boolean,
    mode: NgDisplayMode,
    revealedNgResponseNos: Set<Int>,
    threshold: LongResponseCollapseThreshold,
    expandedLongResponseNos: Set<Int>,
    onRevealNgBody: (Int) -> Unit,
    onExpandLongBody: (Int) -> Unit,
    onAnchorClick: (Int, ParsedAnchorToken, Offset) -> Unit,
    onUrlClick: (String) -> Unit,
    onNumberClick: (Int) -> Unit,
    onFetch: (Int) -> Unit,
) {
    val colors = LocalBsSemanticColors.current
    // Indentation and guides stop at six levels. Deeper rows are drawn at level six and name their
    // parent in a label instead.
    val visibleDepth = row.depth.coerceAtMost(6)
    val ui = row.response
    val markBackground = responseMarkBackground(row.responseNo)
    // Precedence: a response mark color wins, then selection, then a 10% primary tint for direct
    // references, then even/odd striping. For example, a non-selected, unmarked direct reference
    // #12 gets the tint composited over surfaceMuted, because 12 is even.
    val backgroundColor = when {
        markBackground != null -> markBackground
        isSelected -> MaterialTheme.colorScheme.primaryContainer
        row.isDirectReference -> MaterialTheme.colorScheme.primary.copy(alpha = 0.10f)
            .compositeOver(if (row.responseNo % 2 == 0) colors.surfaceMuted else MaterialTheme.colorScheme.surface)
        row.responseNo % 2 == 0 -> colors.surfaceMuted
        else -> MaterialTheme.colorScheme.surface
    }
    val lineColor = MaterialTheme.colorScheme.outlineVariant
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .then(
                if (showBranches) {
                    Modifier
                        .testTag("combined-tree-branches-${row.key}")
                        // Tree guides: vertical lines for open ancestor levels, then an elbow into this row.
                        .drawBehind {
                            // levelStep matches the 10.dp-per-level start padding of the card
                            // below, so each guide column sits 2.dp inside its indentation step.
                            // rowHeight is the fixed y at which the elbow joins the card.
                            val levelStep = 10.dp.toPx()
                            val lineX = 2.dp.toPx()
                            val strokeWidth = 1.dp.toPx()
                            val rowHeight = 20.dp.toPx()
                            // Each bit of continuationMask marks an ancestor level whose line must
                            // run through this row. Lines extend 6.dp past the bottom to bridge
                            // the list's item spacing. With visibleDepth 3 and mask 0b01, only
                            // level 0 gets a line, at x = 2.dp.
                            for (level in 0 until visibleDepth - 1) {
                                if (row.continuationMask and (1 shl level) != 0) {
                                    val x = level * levelStep + lineX
                                    drawLine(
                                        color = lineColor,
                                        start = Offset(x, 0f),
                                        end = Offset(x, size.height + 6.dp.toPx()),
                                        strokeWidth = strokeWidth,
                                    )
                                }
                            }
                            // The row's own column: a last sibling stops at the elbow, and any
                            // other row runs on to the next one. With visibleDepth 2, the column
                            // is at 12.dp and the elbow runs to 20.dp, which is exactly where the
                            // indented card starts.
                            if (visibleDepth > 0) {
                                val columnX = (visibleDepth - 1) * levelStep + lineX
                                drawLine(
                                    color = lineColor,
                                    start = Offset(columnX, 0f),
                                    end = Offset(columnX, if (row.isLastSibling) rowHeight else size.height + 6.dp.toPx()),
                                    strokeWidth = strokeWidth,
                                )
                                drawLine(
                                    color = lineColor,
                                    start = Offset(columnX, rowHeight),
                                    end = Offset(visibleDepth * levelStep, rowHeight),
                                    strokeWidth = strokeWidth,
                                )
                            }
                        }
                } else {
                    Modifier
                },
            ),
    ) {
        // Only reference rows are clickable. Tapping one scrolls to the full row of the same
        // response through onSelect.
        Surface(
            modifier = Modifier
                .padding(start = (visibleDepth * 10).dp)
                .fillMaxWidth()
                .testTag("combined-tree-${row.key}")
                .responseMarkSemantics(row.responseNo)
                .semantics { selected = isSelected }
                .then(
                    if (row.isReference) Modifier.clickable(role = Role.Button) { onSelect(row.responseNo) }
                    else Modifier,
                ),
            shape = RoundedCornerShape(14.dp),
            color = backgroundColor,
            contentColor = MaterialTheme.colorScheme.onSurface,
            border = BorderStroke(
                width = if (isSelected) 2.dp else 1.dp,
                color = when {
                    isSelected -> MaterialTheme.colorScheme.primary
                    row.isDirectReference -> MaterialTheme.colorScheme.primary.copy(alpha = 0.6f)
                    else -> lineColor
                },
            ),
        ) {
            Column(
                modifier = Modifier.padding(12.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                // This label is shown only past the indentation cap, where the guides alone can no
                // longer show which response is the parent.
                if (showBranches && row.depth > 6) {
                    Text(
                        text = "↳ #${row.parentResponseNo} への返信",
                        color = colors.textSecondary,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
                // A reference row stands in for a response already shown elsewhere in the tree, so
                // it shows only a marker and no body.
                if (row.isReference) {
                    Text(
                        text = "↪ #${row.responseNo}（表示済み）",
                        color = MaterialTheme.colorScheme.primary,
                        style = MaterialTheme.typography.labelMedium,
                    )
                } else {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // The number opens the response through onNumberClick only once its
                        // content is loaded. Until then it is plain text.
                        if (ui != null) {
                            PreviewResponseNumber(
                                responseNo = row.responseNo,
                                label = "#${row.responseNo}",
                                testTag = "combined-tree-number-${row.responseNo}",
                                onClick = onNumberClick,
                            )
                        } else {
                            Text(
                                text = "#${row.responseNo}",
                                color = MaterialTheme.colorScheme.primary,
                                style = MaterialTheme.typography.labelMedium,
                            )
                        }
                        // The selected label takes priority, so a selected row never also shows
                        // the direct-reference label.
                        if (isSelected) {
                            Text(
                                text = "基準",
                                color = MaterialTheme.colorScheme.primary,
                                style = MaterialTheme.typography.labelSmall,
                            )
                        } else if (row.isDirectReference) {
                            Text(
                                text = "基準の参照先",
                                color = MaterialTheme.colorScheme.primary,
                                style = MaterialTheme.typography.labelSmall,
                            )
                        }
                    }
                    if (row.referenceResponseNos.isNotEmpty()) {
                        // Up to three targets are listed, and the suffix counts the rest. For
                        // example, five targets list the first three and add a count of 2.
                        val preview = row.referenceResponseNos.take(3).joinToString("・") { "#$it" }
                        val more = if (row.referenceResponseNos.size > 3) " ほか${row.referenceResponseNos.size - 3}件" else ""
                        Text(
                            text = "参照 $preview$more",
                            modifier = Modifier.testTag("combined-tree-targets-${row.responseNo}"),
                            color = colors.textSecondary,
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                    // An unloaded response shows a loading or unfetched note, with a per-row fetch
                    // button only when it is not loading and fetching is allowed. An NG-hidden
                    // response stays masked until its number is in the revealed set, and shows a
                    // reveal hint only in Revealable mode. Otherwise the body is shown through the
                    // collapsible view, and anchor clicks are reported together with this row's
                    // number.
                    if (ui == null) {
                        Text(
                            text = if (isLoading) "読み込み中…" else "未取得の参照先",
                            color = colors.textSecondary,
                            style = MaterialTheme.typography.bodySmall,
                        )
                        if (!isLoading && canFetch) BsActionButton(text = "取得", onClick = { onFetch(row.responseNo) })
                    } else if (ui.hiddenByNg && !revealedNgResponseNos.contains(row.responseNo)) {
                        NgHiddenBodyText(
                            showRevealHint = mode == NgDisplayMode.Revealable,
                            onTap = { onRevealNgBody(row.responseNo) },
                        )
                    } else {
                        CollapsibleAnchorText(
                            text = ui.body,
                            anchors = ui.anchors,
                            reversed = false,
                            threshold = threshold,
                            isExpanded = expandedLongResponseNos.contains(row.responseNo),
                            onExpand = { onExpandLongBody(row.responseNo) },
                            onAnchorClick = { anchor, position -> onAnchorClick(row.responseNo, anchor, position) },
                            onUrlClick = onUrlClick,
                        )
                    }
                }
            }
        }
    }
}
