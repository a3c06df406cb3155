/*
 * Renders one thread as a full-width clickable row whose minimum height, padding and text styles
 * come from the list density tokens, so rows follow the chosen list density. Tapping the row calls
 * onClick, while the star at the end calls onFavoriteClick on its own.
 */
package jp.zalvavo.feature.threadlist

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
import jp.zalvavo.core.database.ThreadRow
import jp.zalvavo.core.designsystem.BsFavoriteButton
import jp.zalvavo.core.designsystem.LocalBsListDensityTokens
import jp.zalvavo.core.designsystem.LocalBsSemanticColors

/**
 * One thread of a board's list: its title, response count and last update, and a favorite star.
 */
@Composable
fun ThreadCard(
    thread: ThreadRow,
    backgroundColor: Color,
    onClick: () -> Unit,
    onFavoriteClick: () -> Unit,
) {
    val density = LocalBsListDensityTokens.current
    Surface(color = backgroundColor, modifier = Modifier.fillMaxWidth().clickable(onClick = onClick)) {
        Row(
            Modifier
                .heightIn(min = density.minimumSingleLineItemHeight)
                .padding(horizontal = density.horizontalPadding(16.dp), vertical = density.verticalPadding(10.dp)),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The weight gives the text column all the width the star does not need, which keeps
            // the star at the right edge.
            Column(Modifier.weight(1f)) {
                Text(thread.title, style = density.titleStyle(MaterialTheme.typography.titleSmall))
                // Drops null parts and joins the rest with a middle dot: a count of 12 and an
                // update text give "12レス・" followed by that text. With both null, the line is
                // empty.
                Text(
                    listOfNotNull(thread.totalResponses?.let { "${it}レス" }, thread.lastUpdatedAtRaw).joinToString("・"),
                    style = density.metadataStyle(MaterialTheme.typography.bodySmall),
                    color = LocalBsSemanticColors.current.textSecondary,
                )
            }
            BsFavoriteButton(isFavorite = thread.isFavorite, onClick = onFavoriteClick)
        }
    }
}
