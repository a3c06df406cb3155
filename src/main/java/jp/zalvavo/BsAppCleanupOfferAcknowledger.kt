/*
 * When the cleanup prompt is flagged visible, this waits one frame and then acknowledges the offer
 * under its stored key.
 */
package jp.zalvavo

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.withFrameNanos

import jp.zalvavo.core.database.v2.cleanup.LegacyDatabaseCleanupRepository

/** Acknowledges the cleanup offer after the next frame. */
internal suspend fun bsAppCleanupOfferAcknowledger(
    cleanupOfferVisible: MutableIntState,
    cleanupOfferKey: MutableState<String?>,
    cleanupRepository: LegacyDatabaseCleanupRepository,
) {
    // A zero flag means no prompt is showing, so nothing is acknowledged.
    if (cleanupOfferVisible.intValue == 0) return
    withFrameNanos { }
    // The key is read after the frame, and a null key skips the acknowledgement.
    val key = cleanupOfferKey.value ?: return
    cleanupRepository.acknowledgeOffer(key)
}
