/*
 * Builds an action that passes this response's number and the expanded-number set to
 * toggleLongResponse.
 */
package jp.zalvavo.feature.threadreader

import androidx.compose.runtime.MutableState

/**
 * The response is captured when the action is built, so each response needs its own action.
 */
internal fun toggleLongResponseAction(
    response: ResponseUi,
    expandedLongResponseNos: MutableState<Set<Int>>,
): () -> Unit = {
    toggleLongResponse(expandedLongResponseNos, response.number)
}
