/*
 * Records reader navigation debug events to a sink, each carrying the latest state snapshot, a
 * per-instance session id and the last control action. Callers push state through update, layout
 * through the bounds and enabled setters, and pointer observations through pointer. control
 * numbers each action, so events that follow can be matched to the action before them. Every
 * recording method returns early while the sink is disabled, but the layout setters always store
 * their values.
 */
package jp.zalvavo.feature.threadreader

import android.os.SystemClock
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import java.util.UUID
import jp.zalvavo.core.debug.DebugEventSink
import jp.zalvavo.core.debug.enqueueDebugEvent

internal class ReaderNavigationDiagnostics(private val sink: DebugEventSink) {
	private val session = UUID.randomUUID().toString()
	private var snapshot = emptyMap<String, Any?>()
	private val bounds = mutableMapOf<String, Rect>()
	private var enabled = emptyMap<String, Boolean>()
	private var controlsBounds = Rect.Zero
	private var lastAction: String? = null
	private var actionNumber = 0
	private var lastActionId: String? = null
	private var lastPointerId: Long? = null
	private var lastPointerAt: Long? = null

	fun update(value: Map<String, Any?>) {
		// Unchanged snapshots are skipped. A change in threadId or threadRouteKey is logged as a
		// render event, and any other change as a state event.
		if (!sink.isEnabled() || snapshot == value) return
		val semantic = snapshot["threadId"] != value["threadId"] ||
			snapshot["threadRouteKey"] != value["threadRouteKey"]
		// toMap stores a copy, so later changes to the caller's map do not alter the snapshot.
		snapshot = value.toMap()
		event(if (semantic) "reader_nav_render" else "reader_nav_state")
	}

	fun control(action: String) {
		if (!sink.isEnabled()) return
		actionNumber++
		lastActionId = "$session:$actionNumber"
		lastAction = action
		event("reader_nav_control", mapOf(
			"action" to action,
			"actionId" to lastActionId,
			"lastPointerId" to lastPointerId,
			"lastPointerUptimeMillis" to lastPointerAt,
		))
	}

	fun event(event: String, fields: Map<String, Any?> = emptyMap()) {
		if (!sink.isEnabled()) return
		// In the merged map, later maps win: fields override the base keys, and the base keys
		// override snapshot keys.
		sink.enqueueDebugEvent(event, snapshot + mapOf(
			"session" to session,
			"actionId" to lastActionId,
			"lastAction" to lastAction,
			"uptimeMillis" to SystemClock.uptimeMillis(),
		) + fields)
	}

	fun buttonBounds(action: String, value: Rect) { bounds[action] = value }
	fun buttonsEnabled(value: Map<String, Boolean>) { enabled = value }
	fun controlsBounds(value: Rect) { controlsBounds = value }

	fun pointer(stage: String, pointerId: Long, x: Float, y: Float, consumed: Boolean) {
		if (!sink.isEnabled()) return
		lastPointerId = pointerId
		lastPointerAt = SystemClock.uptimeMillis()
		// x and y are relative to the controls. Adding the controls' origin gives root
		// coordinates, so left 100 plus x 20 gives 120.
		val rootX = controlsBounds.left + x
		val rootY = controlsBounds.top + y
		// Overlapping button bounds yield several keys. A point outside every button yields an
		// empty string.
		val inside = bounds.filterValues { it.contains(Offset(rootX, rootY)) }.keys
		event("reader_nav_pointer", mapOf(
			"stage" to stage, "pointerId" to pointerId, "rootX" to rootX, "rootY" to rootY,
			"consumedAtObservation" to consumed, "insideVisualBounds" to inside.joinToString(","),
			"buttonBounds" to bounds.entries.joinToString(";") { "${it.key}:${it.value.left},${it.value.top},${it.value.right},${it.value.bottom}" },
			"buttonsEnabled" to enabled.entries.joinToString(";") { "${it.key}:${it.value}" },
		))
	}

		/** 本文リンクの操作を記録し、遷移先のスレッドIDを調査ログへ残す。 */
		fun bodyLink(url: String) {
			// control runs first, so the body-link event carries the new actionId.
			control("body_link")
			// Takes the first run of digits after "/tid=", so ".../tid=123" gives "123". The
			// result is null when nothing matches.
			val target = Regex("/tid=([0-9]+)").find(url)?.groupValues?.get(1)
			event("reader_nav_body_link", mapOf("toThreadId" to target))
		}
}

/**
 * Maps button glyphs to action names. Any other text passes through unchanged.
 */
internal fun readerDiagnosticControl(text: String): String = when (text) {
	"←" -> "previous_series"
	"→" -> "next_series"
	"読" -> "previous_position"
	"新" -> "unread"
	"↑" -> "top"
	"↻" -> "refresh"
	"↊" -> "bottom"
	"✎" -> "browser"
	else -> text
}
