/*
 * Returns true only when the pair's generation exceeds the attempted refresh generation and its
 * flag is false.
 */
package jp.zalvavo.feature.threadreader

import kotlin.jvm.internal.Ref

suspend fun isNewerUnconfirmedGeneration(
    state: Pair<Int, Boolean>,
    attemptedRefreshGeneration: Ref.IntRef,
): Boolean = state.first > attemptedRefreshGeneration.element && !state.second
