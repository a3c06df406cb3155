/*
 * Fills the cleanup prompt state from the current candidate, copying its generation key and byte
 * total, and only then marks the prompt visible.
 */
package jp.zalvavo

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import jp.zalvavo.core.database.v2.cleanup.LegacyCleanupUiState

/** Schedules a cleanup prompt when eligible. */
internal fun bsAppCleanupPromptCheck(
    cleanupPromptHostReady: Boolean,
    cleanupOfferVisible: Boolean,
    cleanupOfferState: State<LegacyCleanupUiState>,
    cleanupOfferKey: MutableState<String?>,
    cleanupOfferBytes: MutableState<Long>,
    cleanupOfferVisibleState: MutableIntState,
) {
    // Nothing changes unless an offer is wanted, the host is ready and no prompt is already
    // showing, so a visible prompt is never overwritten.
    if (!cleanupOfferState.value.shouldOffer ||
        !cleanupPromptHostReady ||
        cleanupOfferVisible
    ) {
        return
    }
    // If an offer is wanted but no candidate exists, state is also left untouched.
    val candidate =
        cleanupOfferState.value.candidate ?: return
    cleanupOfferKey.value = candidate.generationKey
    cleanupOfferBytes.value = candidate.totalBytes
    cleanupOfferVisibleState.intValue = 1
}
