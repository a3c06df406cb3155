/*
 * Exposes toggleLongResponse as a one-argument callback bound to the shared set of expanded
 * response numbers.
 */
package jp.zalvavo.feature.threadreader

import androidx.compose.runtime.MutableState

private class LongResponseToggle(
    private val expandedLongResponseNos: MutableState<Set<Int>>
) : (Int) -> Unit {
    override fun invoke(responseNo: Int) {
        toggleLongResponse(expandedLongResponseNos, responseNo)
    }
}
