/*
 * Forwards the thread to the favorite toggle only when it is already a favorite, so this action
 * can only remove favorites.
 */
package jp.zalvavo.feature.history

internal class FavoriteToggleAction(
    private val thread: HistoryThreadUi,
    private val onThreadFavoriteToggle: (HistoryThreadUi) -> Unit,
) : () -> Unit {
    override fun invoke() {
        onClick()
    }

    private fun onClick() {
        if (thread.isFavorite) {
            onThreadFavoriteToggle(thread)
        }
    }
}
