package jp.zalvavo.core.debug

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

internal object QueuedDebugEvents {
    /**
     * Unbounded, so trySend never drops an event for lack of room.
     */
    val tasks = Channel<suspend () -> Unit>(Channel.UNLIMITED)
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    init {
        // Runs queued tasks one at a time; a failing task does not stop the loop
        scope.launch {
            // A single consumer runs tasks in the order they were sent.
            for (task in tasks) {
                runCatching { task() }
            }
        }
    }
}
