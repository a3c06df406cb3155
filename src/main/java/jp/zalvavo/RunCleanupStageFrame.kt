/*
 * When the cleanup stage is nonzero, this waits for the next frame and then acknowledges the offer
 * for the stored cleanup key through the repository.
 */
package jp.zalvavo

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.withFrameNanos
import jp.zalvavo.core.database.v2.cleanup.LegacyDatabaseCleanupRepository

internal suspend fun runCleanupStageFrame(
    cleanupStage: MutableIntState,
    cleanupKey: MutableState<String?>,
    cleanupRepository: LegacyDatabaseCleanupRepository,
) {
    val stage = cleanupStage.intValue
    // Stage 0 skips both the frame wait and the acknowledgement.
    if (stage == 0) return
    // Wait one frame before acknowledging the offer.
    withFrameNanos { }
    cleanupKey.value?.let { cleanupRepository.acknowledgeOffer(it) }
}
