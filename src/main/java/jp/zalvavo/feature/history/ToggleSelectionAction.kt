/*
 * Click callback that toggles the thread's selection through toggleSelection whether or not
 * selection mode is on, passing both shared states along.
 */
package jp.zalvavo.feature.history

import androidx.compose.runtime.MutableState

internal class ToggleSelectionAction(
    private val thread: HistoryThreadUi,
    private val selectionMode: MutableState<Boolean>,
    private val selectedThreadIds: MutableState<Set<String>>,
) : () -> Unit {
    override fun invoke() {
        onClick()
    }

    private fun onClick() {
        toggleSelection(selectionMode, selectedThreadIds, thread)
    }
}
