/*
 * Builds an action that adds this response's number to the set of revealed NG responses.
 */
package jp.zalvavo.feature.threadreader

import androidx.compose.runtime.MutableState

/**
 * Adding a number already present leaves the set equal, so repeated taps change nothing.
 */
internal fun revealNgResponseAction(
    response: ResponseUi,
    revealedNgResponseNos: MutableState<Set<Int>>,
): () -> Unit = {
    revealedNgResponseNos.value = revealedNgResponseNos.value + response.number
}
