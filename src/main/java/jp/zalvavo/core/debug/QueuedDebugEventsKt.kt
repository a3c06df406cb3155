/*
 * Hands debug events to the shared ordered task queue, stamping capturedAt when they are queued.
 * awaitQueuedDebugEvents queues a marker and suspends until all earlier tasks have run.
 */
@file:JvmName("QueuedDebugEventsKt")

package jp.zalvavo.core.debug

import kotlinx.coroutines.CompletableDeferred

fun DebugEventSink.enqueueDebugEvent(event: String, fields: Map<String, Any?>) {
    if (!isEnabled()) return
    val captured = fields.toMap() + ("capturedAt" to System.currentTimeMillis())
    QueuedDebugEvents.tasks.trySend { record(event, captured) }
}

suspend fun awaitQueuedDebugEvents() {
    val completed = CompletableDeferred<Unit>()
    QueuedDebugEvents.tasks.send { completed.complete(Unit) }
    completed.await()
}
