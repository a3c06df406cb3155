/*
 * Binds one favorite thread to the toggle callback as a no-argument click handler.
 */
package jp.zalvavo.feature.favorites

internal class ThreadFavoriteToggleAction(
    private val onThreadFavoriteToggle: (FavoriteThreadUi) -> Unit,
    private val favorite: FavoriteThreadUi,
) : () -> Unit {
    override fun invoke() {
        onThreadFavoriteToggle(favorite)
    }
}
