/*
 * Binds one board to the favorite-toggle callback as a no-argument click handler.
 */
package jp.zalvavo.feature.favorites

internal class BoardFavoriteToggleAction(
    private val onBoardFavoriteToggle: (FavoriteBoardUi) -> Unit,
    private val board: FavoriteBoardUi,
) : () -> Unit {
    override fun invoke() {
        onBoardFavoriteToggle(board)
    }
}
