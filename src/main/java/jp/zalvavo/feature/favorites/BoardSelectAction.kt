/*
 * Binds one board to the selection callback as a no-argument click handler.
 */
package jp.zalvavo.feature.favorites

internal class BoardSelectAction(
    private val onBoardSelected: (FavoriteBoardUi) -> Unit,
    private val board: FavoriteBoardUi,
) : () -> Unit {
    override fun invoke() {
        onBoardSelected(board)
    }
}
