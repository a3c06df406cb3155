/*
 * Binds toggleLongResponse to one expanded-numbers state, giving a reusable (Int) -> Unit callback
 * that passes each response number through unchanged.
 */
package jp.zalvavo.feature.threadreader

import androidx.compose.runtime.MutableState

private class ToggleLongResponseHandler(
    private val expandedLongResponseNos: MutableState<Set<Int>>,
) : (Int) -> Unit {
    override fun invoke(responseNo: Int) {
        toggleLongResponse(
            expandedLongResponseNos = expandedLongResponseNos,
            responseNo = responseNo
        )
    }
}
