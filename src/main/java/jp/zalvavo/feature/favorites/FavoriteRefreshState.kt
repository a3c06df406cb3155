/*
 * Lets only one refresh run at a time, keeping the running group key in Compose state so the UI
 * can react. launch either reports the busy key or starts the job, and the key is cleared on
 * completion.
 */
package jp.zalvavo.feature.favorites

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

internal class FavoriteRefreshState {
    var runningGroupKey by mutableStateOf<Long?>(null)
        private set

    val isRunning: Boolean
        get() = runningGroupKey != null

    fun launch(
        scope: CoroutineScope,
        groupKey: Long,
        onBusy: (Long) -> Unit,
        refresh: suspend () -> Unit,
    ): Job? {
        // While a refresh runs, onBusy receives the running key rather than the requested one, and
        // nothing starts.
        val activeGroupKey = runningGroupKey
        if (activeGroupKey != null) {
            onBusy(activeGroupKey)
            return null
        }
        if (!scope.isActive) return null
        // Set before launching so a second call arriving at once already sees the slot taken.
        runningGroupKey = groupKey
        val job = scope.launch {
            refresh()
        }
        // Cleared on any completion, including cancellation before the body starts.
        job.invokeOnCompletion {
            runningGroupKey = null
        }
        return job
    }
}
