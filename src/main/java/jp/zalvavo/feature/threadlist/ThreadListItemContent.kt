/*
 * Renders one thread row of a lazy list as a ThreadCard with an index-based alternating
 * background. Tapping the card passes the row to the caller. The favorite button toggles the
 * favorite in the repository on the given coroutine scope, shows a long Toast when the limit is
 * reached, and reports failures through the shared error-message state.
 */
package jp.zalvavo.feature.threadlist

import android.widget.Toast

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import jp.zalvavo.core.database.ThreadRow
import jp.zalvavo.core.designsystem.bsAlternatingRowColor
import jp.zalvavo.core.repository.ThreadRepository

import kotlinx.coroutines.launch

internal class ThreadListItemContent(
    private val items: List<ThreadRow>,
    private val onThreadSelected: (ThreadRow) -> Unit,
    private val coroutineScope: kotlinx.coroutines.CoroutineScope,
    private val repository: jp.zalvavo.core.repository.ThreadRepository,
    private val context: android.content.Context,
    private val errorMessage: androidx.compose.runtime.MutableState<String>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Throws IndexOutOfBoundsException when index is outside items.
        val item: ThreadRow = items[index]
        val alternatingRowColor = bsAlternatingRowColor(index)
        ThreadCard(
            thread = item,
            backgroundColor = alternatingRowColor,
            onClick = { onThreadSelected(item) },
            onFavoriteClick = {
                coroutineScope.launch {
                    // runCatching keeps a thrown repository error inside the launched coroutine
                    // and routes it to onFailure.
                    runCatching {
                        repository.toggleThreadFavorite(item.threadId, item.threadRouteKey)
                    }.onSuccess { result ->
                        if (result == ThreadRepository.ToggleFavoriteResult.LimitReached) {
                            // Only a LimitReached result gives feedback; other successful results
                            // stay silent.
                            Toast.makeText(
                                context,
                                "登録先のお気に入りグループは100スレに達しています。板の設定を変更するか、不要なお気に入りを解除してください。",
                                Toast.LENGTH_LONG,
                            ).show()
                        }
                    }.onFailure {
                        // A null exception message falls back to the fixed text.
                        errorMessage.value = it.message ?: "お気に入り更新に失敗しました"
                    }
                }
            },
        )
    }
}
