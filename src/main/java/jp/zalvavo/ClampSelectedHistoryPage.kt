/*
 * Caps the selected history page at the total page count; a zero or negative total leaves the
 * selection unchanged.
 */
package jp.zalvavo

import androidx.compose.runtime.MutableState

internal fun clampSelectedHistoryPage(
    historyTotalPages: Int,
    selectedHistoryPage: MutableState<Int>,
) {
    if (historyTotalPages <= 0 || selectedHistoryPage.value <= historyTotalPages) return
    selectedHistoryPage.value = historyTotalPages
}
