/*
 * Copies the offered candidate's generation key and byte total into UI state and sets stage 1,
 * which runCleanupStageFrame treats as active.
 */
package jp.zalvavo

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import jp.zalvavo.core.database.v2.cleanup.LegacyCleanupUiState

internal suspend fun syncCleanupPrompt(
    cleanupPromptHostReady: Boolean,
    cleanupVisible: Boolean,
    cleanupState: State<LegacyCleanupUiState>,
    cleanupKey: MutableState<String?>,
    cleanupBytes: MutableState<Long?>,
    cleanupStage: MutableIntState,
) {
    // All state is left untouched unless a candidate exists, an offer is pending, the host is
    // ready and no prompt is showing.
    val candidate = cleanupState.value.candidate.takeIf {
        cleanupState.value.shouldOffer && cleanupPromptHostReady && !cleanupVisible
    } ?: return
    cleanupKey.value = candidate.generationKey
    cleanupBytes.value = candidate.totalBytes
    cleanupStage.intValue = 1
}
