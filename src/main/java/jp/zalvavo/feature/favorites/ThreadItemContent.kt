/*
 * Draws the favorite-thread row at index i of a lazy list, passing FavoriteThreadCard the thread,
 * a row color picked from i, and remembered click and toggle handlers tied to that thread.
 */
package jp.zalvavo.feature.favorites

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import jp.zalvavo.core.designsystem.bsAlternatingRowColor

class ThreadItemContent(
    private val items: List<FavoriteThreadUi>,
    private val onThreadSelected: (FavoriteThreadUi) -> Unit,
    private val onThreadFavoriteToggle: (FavoriteThreadUi) -> Unit,
) {
    @Composable
    fun invoke(scope: LazyItemScope, i: Int) {
        with(scope) {
            // Throws if i is outside items, so the list's item count must match items.size.
            val ui = items[i]
            val rowBackground = bsAlternatingRowColor(i)

            val onClick = remember(onThreadSelected, ui) {
                ThreadSelectAction(onThreadSelected, ui)
            }

            // Recreated only when the callback or the thread changes, which keeps the card's
            // handler stable otherwise.
            val onToggle = remember(onThreadFavoriteToggle, ui) {
                ThreadFavoriteToggleAction(onThreadFavoriteToggle, ui)
            }

            FavoriteThreadCard(
                favorite = ui,
                onClick = onClick,
                onToggleFavorite = onToggle,
                rowBackgroundColor = rowBackground,
            )
        }
    }
}
