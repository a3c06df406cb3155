/*
 * Each record call merges the current snapshot, a session ID fixed per instance, the stage and
 * reason, and extra into one event. control maps pending cancels and manual moves to stages.
 */
package jp.zalvavo.feature.threadreader

import java.util.UUID
import jp.zalvavo.core.debug.DebugEventSink
import jp.zalvavo.core.debug.enqueueDebugEvent

/**
 * マーカー補正の経過を、セッション ID とスナップショットつきでデバッグイベントとして記録する。
 */
internal class ReaderMarkerDiagnostics(private val sink: DebugEventSink) {
    val session: String = UUID.randomUUID().toString()
    /**
     * Read at every record call, so callers can replace it after construction.
     */
    var snapshot: () -> Map<String, Any?> = { emptyMap() }

    fun record(
        stage: String,
        reason: String? = null,
        extra: Map<String, Any?> = emptyMap(),
    ) {
        if (!sink.isEnabled()) return
        // Later maps win on key clashes, so extra can override the session, stage or snapshot
        // keys.
        sink.enqueueDebugEvent("reader_marker_correction", snapshot() + mapOf(
            "session" to session,
            "stage" to stage,
            "reason" to reason,
        ) + extra)
    }

    /** 補正待ちなら cancel_requested、ドラッグ開始・クイックバー・明示ジャンプなら manual_move を記録する。 */
    fun control(reason: String, pending: Boolean) = when {
        pending -> record("cancel_requested", reason)
        reason == "drag_start" || reason == "quick_bar" || reason == "explicit_response_jump" ->
            record("manual_move", reason)
        else -> Unit
    }
}
