/*
 * Adds every row of a combined reply tree to a lazy list, drawing each with CombinedReplyRow and
 * passing through display settings and click callbacks unchanged. Each row's flags come from the
 * shared sets: a row is highlighted only when it is the focused response and not a reference, and
 * it shows loading when its number is in loadingResponseNos. Clicks on a missing response scroll
 * the list with scrollToResponse.
 */
package jp.zalvavo.feature.threadreader

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.remember
import jp.zalvavo.core.settings.LongResponseCollapseThreshold
import jp.zalvavo.core.settings.NgDisplayMode
import kotlinx.coroutines.CoroutineScope

/**
 * Emits one lazy item per row of the combined reply tree.
 */
internal fun LazyListScope.combinedReplyRowItems(
    items: List<CombinedReplyTreeRow>,
    key: (CombinedReplyTreeRow) -> Any,
    responseNo: Int,
    loadingResponseNos: Set<Int>,
    canFetchReferences: Boolean,
    ngDisplayMode: NgDisplayMode,
    revealedNgResponseNos: Set<Int>,
    longResponseCollapseThreshold: LongResponseCollapseThreshold,
    expandedLongResponseNos: Set<Int>,
    onRevealNgBody: (Int) -> Unit,
    onExpandLongBody: (Int) -> Unit,
    onAnchorClick: (String, Int, Int) -> Unit,
    onUrlClick: (String) -> Unit,
    onJumpToResponse: (Int) -> Unit,
    tree: CombinedReplyTree,
    scope: CoroutineScope,
    listState: LazyListState,
    onRetryResponse: (Int) -> Unit,
) {
    // Items use the caller's key so row state follows the row when the tree changes. The scroll
    // callback is remembered per tree, scope and list state, so it is rebuilt only when one of
    // those changes. Example: with responseNo = 5, an original row 5 is highlighted but a
    // reference row 5 is not.
    items(items, key = key) { row ->
        CombinedReplyRow(
            row = row,
            isHighlighted = row.responseNo == responseNo && !row.isReference,
            isLoading = loadingResponseNos.contains(row.responseNo),
            // References can only be fetched while nothing else is loading
            canFetchReferences = canFetchReferences && loadingResponseNos.isEmpty(),
            ngDisplayMode = ngDisplayMode,
            revealedNgResponseNos = revealedNgResponseNos,
            longResponseCollapseThreshold = longResponseCollapseThreshold,
            expandedLongResponseNos = expandedLongResponseNos,
            onRevealNgBody = onRevealNgBody,
            onExpandLongBody = onExpandLongBody,
            onAnchorClick = onAnchorClick,
            onUrlClick = onUrlClick,
            onJumpToResponse = onJumpToResponse,
            onMissingResponseClick = remember(tree, scope, listState) {
                { targetResponseNo: Int ->
                    scrollToResponse(
                        tree = tree,
                        scope = scope,
                        listState = listState,
                        responseNo = targetResponseNo,
                    )
                }
            },
            onRetryResponse = onRetryResponse,
        )
    }
}
