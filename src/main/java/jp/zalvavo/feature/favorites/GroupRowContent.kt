/*
 * Draws one favorite group as a row: the name, its favorite count out of 100 with the configured
 * board count, its unread count, and then rename and delete buttons. The caller supplies the
 * group, the whole group list, the board count and two callbacks, and each button hands that same
 * group back to its callback. The delete button is disabled and its icon dimmed whenever the group
 * list holds a single entry.
 */
package jp.zalvavo.feature.favorites

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import jp.zalvavo.core.database.v2.V2FavoriteGroupSummaryRow
import jp.zalvavo.core.designsystem.LocalBsSemanticColors

/**
 * Everything shown comes from constructor fields, so new values need a new instance; boardCount is
 * displayed exactly as passed and is not read from group.
 */
internal class GroupRowContent(
    private val onRename: (V2FavoriteGroupSummaryRow) -> Unit,
    private val group: V2FavoriteGroupSummaryRow,
    private val groups: List<V2FavoriteGroupSummaryRow>,
    private val onDelete: (V2FavoriteGroupSummaryRow) -> Unit,
    private val boardCount: Int,
) {
    @Composable
    operator fun invoke() {
        Row(
            modifier = Modifier.padding(start = 16.dp, top = 12.dp, end = 4.dp, bottom = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the text column all the width the two buttons leave free, so a long
            // name cannot push them off the row.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                Text(
                    text = group.name,
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold,
                )
                // With threadCount 42 and boardCount 3 this reads お気に入り 42 / 100 ・ 設定板 3; the 100
                // is literal text, and nothing here caps threadCount.
                Text(
                    text = "お気に入り ${group.threadCount} / 100 ・ 設定板 $boardCount",
                    style = MaterialTheme.typography.bodySmall,
                    color = LocalBsSemanticColors.current.textSecondary,
                )
                Text(
                    text = "未読 ${group.unreadCount}",
                    style = MaterialTheme.typography.labelMedium,
                    color = LocalBsSemanticColors.current.textSecondary,
                )
            }
            // Rename stays enabled even for the last group; only the delete button checks
            // groups.size.
            IconButton(
                onClick = { onRename(group) },
            ) {
                Icon(
                    imageVector = Icons.Outlined.Edit,
                    contentDescription = "${group.name}の名前を変更",
                )
            }
            // The last remaining group cannot be deleted.
            IconButton(
                onClick = { onDelete(group) },
                enabled = groups.size > 1,
            ) {
                Icon(
                    imageVector = Icons.Outlined.Delete,
                    contentDescription = "${group.name}を削除",
                    tint = if (groups.size > 1) {
                        MaterialTheme.colorScheme.error
                    } else {
                        MaterialTheme.colorScheme.onSurface.copy(alpha = 0.38f)
                    },
                )
            }
        }
    }
}
