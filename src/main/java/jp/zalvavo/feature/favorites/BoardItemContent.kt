/*
 * Draws the favorite-board row at index i of a lazy list, handing FavoriteBoardCard the board, a
 * row color chosen from i, and select and toggle handlers that are remembered and bound to that
 * board.
 */
package jp.zalvavo.feature.favorites

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import jp.zalvavo.core.designsystem.bsAlternatingRowColor

class BoardItemContent(
    private val items: List<FavoriteBoardUi>,
    private val onBoardSelected: (FavoriteBoardUi) -> Unit,
    private val onBoardFavoriteToggle: (FavoriteBoardUi) -> Unit,
) {
    @Composable
    fun invoke(scope: LazyItemScope, i: Int) {
        with(scope) {
            val ui = items[i]
            val rowBackground = bsAlternatingRowColor(i)

            // Keyed on the callback and the board, so the same handler object is reused across
            // recompositions until one of them changes.
            val onClick = remember(onBoardSelected, ui) {
                BoardSelectAction(onBoardSelected, ui)
            }

            val onToggle = remember(onBoardFavoriteToggle, ui) {
                BoardFavoriteToggleAction(onBoardFavoriteToggle, ui)
            }

            FavoriteBoardCard(
                board = ui,
                onClick = onClick,
                onToggleFavorite = onToggle,
                rowBackgroundColor = rowBackground,
            )
        }
    }
}
