/*
 * Runs the startup cleanup each time the activity reaches RESUMED and cancels it when the activity
 * drops below that state.
 */
package jp.zalvavo

import android.app.Activity
import androidx.activity.ComponentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import jp.zalvavo.core.database.v2.cleanup.LegacyDatabaseCleanupRepository

internal suspend fun runWhenResumed(
    activity: Activity?,
    cleanupRepository: LegacyDatabaseCleanupRepository,
    appContainer: BsAppContainer,
) {
    (activity as? ComponentActivity)?.lifecycle?.repeatOnLifecycle(Lifecycle.State.RESUMED) {
        runStartupCleanup(
            cleanupRepository = cleanupRepository,
            appContainer = appContainer,
        )
    }
}
