/*
 * Binds one favorite thread to the selection callback as a no-argument click handler.
 */
package jp.zalvavo.feature.favorites

internal class ThreadSelectAction(
    private val onThreadSelected: (FavoriteThreadUi) -> Unit,
    private val favorite: FavoriteThreadUi,
) : () -> Unit {
    override fun invoke() {
        onThreadSelected(favorite)
    }
}
