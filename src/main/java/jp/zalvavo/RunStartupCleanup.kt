/*
 * Records a successful start with the cleanup repository once two frames have passed, then stays
 * suspended until cancelled.
 */
package jp.zalvavo

import androidx.compose.runtime.withFrameNanos
import jp.zalvavo.core.database.v2.cleanup.LegacyDatabaseCleanupRepository
import kotlinx.coroutines.awaitCancellation

internal suspend fun runStartupCleanup(
    cleanupRepository: LegacyDatabaseCleanupRepository,
    appContainer: BsAppContainer,
) {
    // Wait two frames before recording the successful start.
    withFrameNanos {}
    withFrameNanos {}
    cleanupRepository.recordSuccessfulStart(
        importedDuringStartup = appContainer.importedDuringStartup,
    )
    // Holds the coroutine open until its scope cancels it, so the function never returns normally.
    awaitCancellation()
}
