/*
 * Records reader navigation as debug events, but only while the sink is enabled. begin and action
 * remember the latest app action and transition id. observe then attaches them, with the previous
 * snapshot's thread and route, to each changed destination snapshot.
 */
package jp.zalvavo.core.debug

import android.os.SystemClock
import java.util.UUID

internal class AppReaderNavigationDiagnostics(private val sink: DebugEventSink) {
    private var lastAppAction: String? = null
    private var lastTransitionId: String? = null
    private var last: Map<String, Any?> = emptyMap()
    /**
     * Identical consecutive snapshots are dropped. The from/previous fields come from the last
     * stored snapshot, and a copy is kept so the next comparison uses this state.
     */
    fun observe(snapshot: Map<String, Any?>) { if (!sink.isEnabled() || last == snapshot) return; event("app_reader_nav_destination", snapshot + mapOf("fromThreadId" to last["threadId"], "toThreadId" to snapshot["threadId"], "previousRouteKey" to last["threadRouteKey"], "lastAppAction" to lastAppAction, "lastTransitionId" to lastTransitionId)); last = snapshot.toMap() }
    /**
     * Returns null when disabled, so callers get no transition id. Otherwise the id and action are
     * saved for the next observe.
     */
    fun begin(from: String, to: String, isNext: Boolean): String? { if (!sink.isEnabled()) return null; val id = UUID.randomUUID().toString(); lastTransitionId = id; lastAppAction = if (isNext) "next_series" else "previous_series"; event("app_reader_nav_begin", mapOf("transitionId" to id, "fromThreadId" to from, "toThreadId" to to, "reason" to lastAppAction)); return id }
    fun action(reason: String, fields: Map<String, Any?> = emptyMap()) { if (!sink.isEnabled()) return; lastAppAction = reason; event("app_reader_nav_action", fields + ("reason" to reason)) }
    fun event(name: String, fields: Map<String, Any?> = emptyMap()) {
        if (!sink.isEnabled()) return
        // Caller fields come after the defaults, so on a key clash the caller's observedThreadId
        // or uptimeMillis wins.
        sink.enqueueDebugEvent(name, mapOf("observedThreadId" to last["threadId"], "uptimeMillis" to SystemClock.uptimeMillis()) + fields)
    }
}
