/*
 * Adapts combined reply tree state to lazy list items. An instance is built once with the rows,
 * selection, fetch status, NG and long-body settings and callbacks, then invoked for each list
 * index. Each call looks up its row, reuses or builds a depth-toggle callback bound to the tree,
 * coroutine scope and list state, and hands everything to CombinedReplyRow along with a few flags
 * derived from that shared state.
 */
package jp.zalvavo.feature.threadreader

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import jp.zalvavo.core.settings.LongResponseCollapseThreshold
import jp.zalvavo.core.settings.NgDisplayMode
import jp.zalvavo.core.settings.ReplyTreeDisplayMode
import kotlinx.coroutines.CoroutineScope

internal class CombinedReplyPreviewCardItem( // Renders one row of the combined reply tree as a lazy list item.
    private val items: List<CombinedReplyTreeRow>,
    private val selectedResponseNo: Int,
    private val tree: CombinedReplyTree,
    private val coroutineScope: CoroutineScope,
    private val listState: LazyListState,
    private val loadingResponseNos: Set<Int>,
    private val canFetchReferences: Boolean,
    private val ngDisplayMode: NgDisplayMode,
    private val revealedNgResponseNos: Set<Int>,
    private val longResponseCollapseThreshold: LongResponseCollapseThreshold,
    private val expandedLongResponseNos: Set<Int>,
    private val onRevealNgBody: (Int) -> Unit,
    private val onExpandLongBody: (Int) -> Unit,
    private val onAnchorClick: (Int, Int, Int) -> Unit,
    private val onUrlClick: (String) -> Unit,
    private val onJumpToResponse: (Int) -> Unit,
    private val onRetryResponse: (Int) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be below items.size, so the list's item count has to come from this same
        // items list or the lookup throws.
        val row = items[index]
        // Keyed on tree, scope and list state, so one callback instance survives recompositions
        // and is rebuilt only when one of those changes, such as a new tree instance.
        val onToggle = remember(tree, coroutineScope, listState) { // remember the row callback
            CombinedReplyRowCallback(
                tree = tree,
                coroutineScope = coroutineScope,
                listState = listState,
            )
        }
        // A row is highlighted only when its number matches the selection and it is not a
        // reference row; branch navigation is enabled only in Branches mode.
        CombinedReplyRow(
            row = row,
            selected = row.responseNo == selectedResponseNo && !row.isReference,
            canNavigateBranches = tree.displayMode == ReplyTreeDisplayMode.Branches,
            onToggleDepth = onToggle,
            isRetrying = row.responseNo in loadingResponseNos,
            canRetry = canFetchReferences && loadingResponseNos.isEmpty(), // retry only while no other fetch is running
            ngDisplayMode = ngDisplayMode,
            revealedNgResponseNos = revealedNgResponseNos,
            longResponseCollapseThreshold = longResponseCollapseThreshold,
            expandedLongResponseNos = expandedLongResponseNos,
            onRevealNgBody = onRevealNgBody,
            onExpandLongBody = onExpandLongBody,
            onAnchorClick = onAnchorClick,
            onUrlClick = onUrlClick,
            onJumpToResponse = onJumpToResponse,
            onRetry = onRetryResponse,
        )
    }
}
