/*
 * Draws one row of the favorite-thread list, laid out like the board card: a full-width clickable
 * surface in the caller's colour, a text column taking the spare width, and a filled star that
 * calls onToggleFavorite. The title's weight follows hasUnread and the count text follows
 * unreadCount. The two are read separately, so the card draws whatever combination the
 * FavoriteThreadUi holds. Density tokens and semantic colours come from composition locals, and
 * the card keeps no state of its own.
 */
package jp.zalvavo.feature.favorites

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import jp.zalvavo.core.designsystem.BsFavoriteButton
import jp.zalvavo.core.designsystem.LocalBsListDensityTokens
import jp.zalvavo.core.designsystem.LocalBsSemanticColors

/**
 * One favorite thread: its title, its board and the unread count, and a filled star that
 * unfavorites it. A thread with unread responses has a bold title and shows how many.
 */
@Composable
fun FavoriteThreadCard(
    favorite: FavoriteThreadUi,
    onClick: () -> Unit,
    onToggleFavorite: () -> Unit,
    rowBackgroundColor: Color,
) {
    val density = LocalBsListDensityTokens.current
    // Read once and shared by the board name and the unread count below.
    val colors = LocalBsSemanticColors.current
    Surface(color = rowBackgroundColor, modifier = Modifier.fillMaxWidth().clickable(onClick = onClick)) {
        Row(
            Modifier
                .heightIn(min = density.minimumSingleLineItemHeight)
                .padding(horizontal = density.horizontalPadding(16.dp), vertical = density.verticalPadding(10.dp)),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(Modifier.weight(1f)) {
                // Bold depends only on hasUnread; unreadCount is not consulted for the title.
                Text(
                    favorite.title,
                    style = density.titleStyle(MaterialTheme.typography.titleSmall),
                    fontWeight = if (favorite.hasUnread) FontWeight.Bold else FontWeight.Normal,
                )
                Row {
                    // weight with fill = false lets the board name shrink and clip to one line
                    // when it is long, but not stretch. The Row measures the unweighted count text
                    // first, so the count stays right after the name instead of being pushed to
                    // the row's end.
                    Text(
                        favorite.boardName,
                        modifier = Modifier.weight(1f, fill = false),
                        style = density.metadataStyle(MaterialTheme.typography.bodySmall),
                        color = colors.textSecondary,
                        maxLines = 1,
                    )
                    // Zero or negative counts show no text. The two leading spaces in the text
                    // stand in for a gap, since the Row sets no spacing.
                    if (favorite.unreadCount > 0) {
                        Text(
                            "  未読 ${favorite.unreadCount}",
                            style = density.metadataStyle(MaterialTheme.typography.bodySmall),
                            color = colors.unread,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                }
            }
            // Same fixed filled star as the board card; whether the thread leaves the list is up
            // to the caller.
            BsFavoriteButton(isFavorite = true, onClick = onToggleFavorite)
        }
    }
}
