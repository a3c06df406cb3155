/*
 * Draws one row of the favorite-board list as a full-width clickable surface in a background
 * colour the caller chooses. Heights, paddings and text styles come from the density tokens, and
 * the secondary text colour from the semantic colours; both are read from composition locals. A
 * tap on the row calls onClick, and the star at the end calls onToggleFavorite. The card keeps no
 * state and always draws the star filled, so any change to the list has to come from the caller.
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
import androidx.compose.ui.unit.dp
import jp.zalvavo.core.designsystem.BsFavoriteButton
import jp.zalvavo.core.designsystem.LocalBsListDensityTokens
import jp.zalvavo.core.designsystem.LocalBsSemanticColors

/**
 * One favorite board: its name, its area and category, and a filled star that unfavorites it.
 */
@Composable
fun FavoriteBoardCard(
    board: FavoriteBoardUi,
    onClick: () -> Unit,
    onToggleFavorite: () -> Unit,
    rowBackgroundColor: Color,
) {
    // Read from the composition local, so the row's minimum height, padding and text styles follow
    // the density the surrounding theme provides.
    val density = LocalBsListDensityTokens.current
    Surface(color = rowBackgroundColor, modifier = Modifier.fillMaxWidth().clickable(onClick = onClick)) {
        Row(
            Modifier
                .heightIn(min = density.minimumSingleLineItemHeight)
                .padding(horizontal = density.horizontalPadding(16.dp), vertical = density.verticalPadding(10.dp)),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Weight 1 gives the text column all width left after the star, which keeps the star
            // at the row's end.
            Column(Modifier.weight(1f)) {
                Text(board.boardName, style = density.titleStyle(MaterialTheme.typography.titleSmall))
                // Blank parts are dropped before joining, e.g. area "A" with a blank category
                // gives "A" rather than "A / ", and two blank parts give an empty line.
                Text(
                    listOf(board.areaName, board.categoryName).filter { it.isNotBlank() }.joinToString(" / "),
                    style = density.metadataStyle(MaterialTheme.typography.bodySmall),
                    color = LocalBsSemanticColors.current.textSecondary,
                )
            }
            // isFavorite is fixed to true because each row here is already a favorite; the tap is
            // only passed on, and the card does not change by itself.
            BsFavoriteButton(isFavorite = true, onClick = onToggleFavorite)
        }
    }
}
