/*
 * Draws one favorite group as a full-width, large-shaped row tinted by its list position, counts
 * the group's board assignments and hands everything to GroupRowContent.
 */
package jp.zalvavo.feature.favorites

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import jp.zalvavo.core.database.v2.V2FavoriteBoardAssignmentRow
import jp.zalvavo.core.database.v2.V2FavoriteGroupSummaryRow
import jp.zalvavo.core.designsystem.bsAlternatingRowColor

/**
 * Each recomposition scans every assignment row, and a group with no matching rows shows a count
 * of 0.
 */
@Composable
private fun FavoriteGroupListItem(
    index: Int,
    group: V2FavoriteGroupSummaryRow,
    boards: List<V2FavoriteBoardAssignmentRow>,
    groups: List<V2FavoriteGroupSummaryRow>,
    onRename: (V2FavoriteGroupSummaryRow) -> Unit,
    onDelete: (V2FavoriteGroupSummaryRow) -> Unit,
) {
    // Number of boards assigned to this group
    val boardCount = boards.count { it.favoriteGroupKey == group.favoriteGroupKey }
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = MaterialTheme.shapes.large,
        color = bsAlternatingRowColor(index),
        contentColor = MaterialTheme.colorScheme.onSurface,
    ) {
        // GroupRowContent returns a function, which is invoked at once inside the Surface.
        GroupRowContent(
            group = group,
            boardCount = boardCount,
            groups = groups,
            onRename = onRename,
            onDelete = onDelete,
        )()
    }
}
