/*
 * Each time the activity reaches RESUMED, this waits two frames, records a successful start with
 * the container's startup-import flag, then idles until the lifecycle leaves RESUMED and cancels
 * the block.
 */
package jp.zalvavo

import android.app.Activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

import androidx.compose.runtime.withFrameNanos

import jp.zalvavo.core.database.v2.cleanup.LegacyDatabaseCleanupRepository

import kotlinx.coroutines.awaitCancellation

/** Records successful starts for the legacy DB cleanup lifecycle. */
internal suspend fun bsAppCleanupLifecycleLauncher(
    activityContext: Activity,
    cleanupRepository: LegacyDatabaseCleanupRepository,
    appContainer: BsAppContainer,
) {
    // Hosts that are not a ComponentActivity record nothing.
    val activity = activityContext as? ComponentActivity ?: return
    // The block relaunches on every return to RESUMED, so a start is recorded once per resume.
    activity.lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
        // Keep the completion marker behind the first two presented UI frames.
        withFrameNanos { }
        withFrameNanos { }
        cleanupRepository.recordSuccessfulStart(appContainer.importedDuringStartup)
        // Suspending here keeps the block idle until cancellation.
        awaitCancellation()
    }
}
