/*
 * Click callback for a history thread: while selection mode is on it toggles the thread's
 * selection in the shared state; otherwise it opens the thread through onThreadSelected.
 */
package jp.zalvavo.feature.history

import androidx.compose.runtime.MutableState

internal class ThreadClickAction(
    private val thread: HistoryThreadUi,
    private val onThreadSelected: (HistoryThreadUi) -> Unit,
    private val selectionMode: MutableState<Boolean>,
    private val selectedThreadIds: MutableState<Set<String>>,
) : () -> Unit {
    override fun invoke() {
        onClick()
    }

    private fun onClick() {
        if (selectionMode.value) {
            toggleSelection(selectionMode, selectedThreadIds, thread)
            return
        }
        onThreadSelected(thread)
    }
}
