package jp.zalvavo.feature.history

import android.content.Context
import android.widget.Toast

internal class FavoriteToastAction(
    private val thread: HistoryThreadUi,
    private val context: Context,
    private val onThreadFavoriteToggle: (HistoryThreadUi) -> Unit,
) : () -> Unit {
    override fun invoke() {
        onClick()
    }

    private fun onClick() {
        // A tap only adds a favorite; removing one requires a long tap.
        if (thread.isFavorite) {
            Toast.makeText(context, "お気に入りの解除はロングタップしてください。", Toast.LENGTH_SHORT).show()
            return
        }
        // Reached only for non-favorites, so this call always acts as an add.
        onThreadFavoriteToggle(thread)
    }
}
