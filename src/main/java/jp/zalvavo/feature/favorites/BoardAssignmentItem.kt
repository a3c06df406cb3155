/*
 * Draws one entry of a lazy list of board assignments, acting as the item content lambda. It looks
 * up the row by index and gives it an alternating background by position. Any move picked in the
 * row is reported to onAssignmentChange together with that row.
 */
package jp.zalvavo.feature.favorites

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import jp.zalvavo.core.database.v2.V2FavoriteBoardAssignmentRow
import jp.zalvavo.core.database.v2.V2FavoriteGroupSummaryRow
import jp.zalvavo.core.designsystem.bsAlternatingRowColor

private class BoardAssignmentItem(
    private val items: List<V2FavoriteBoardAssignmentRow>,
    private val groups: List<V2FavoriteGroupSummaryRow>,
    private val onAssignmentChange: (V2FavoriteBoardAssignmentRow, Long?) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        itemScope: LazyItemScope,
        index: Int,
    ) {
        // The index must lie within items, so the list's item count has to match this list's size.
        val item = items[index]
        val rowBackground = bsAlternatingRowColor(index)
        BoardAssignmentRow(
            row = item,
            groups = groups,
            onMove = { targetGroupKey ->
                onAssignmentChange(item, targetGroupKey)
            },
            backgroundColor = rowBackground,
        )
        // A divider follows every row, including the last one.
        HorizontalDivider()
    }
}
