/*
 * Records debug events as JSON lines when a preference flag is on, and exports them merged with a
 * second, retained diagnostics store. Each event gets a timestamp, a per-instance session id and a
 * running sequence number. The first event of a session, and the first event after a clear, is
 * preceded by a debug_session line. Core reader events also go to the retained store in a
 * compacted form. Every write, export and clear runs on the IO dispatcher under one mutex, which
 * guards the sequence counter, the session flag and both files.
 */
package jp.zalvavo.core.debug

import android.content.Context
import java.io.File
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.json.JSONObject

class DebugLogRepository(
    context: Context,
    private val logDirectory: File = File(context.applicationContext.filesDir, "debug"),
    private val settingsName: String = PREFS_NAME,
) : DebugEventSink {
    private val appContext = context.applicationContext
    /**
     * A new random id for each repository instance; joined with sequence, it forms the debugId
     * that readText uses to drop duplicates.
     */
    private val debugSession: String = UUID.randomUUID().toString()
    private var sequence: Long = 0
    /**
     * Cleared by clear, so the next recorded event writes a fresh debug_session header.
     */
    private var sessionRecorded: Boolean = false
    private val logFile = File(logDirectory, "network-events.jsonl")
    private val logMutex = Mutex()
    /**
     * Lazy, so the retained store is only created the first time a core event, export or clear
     * needs it.
     */
    private val retained by lazy { RetainedReaderDiagnostics(logDirectory) }

    /**
     * The preference is read on every call, with false when the key is absent, so a change from
     * setEnabled takes effect on the next event.
     */
    override fun isEnabled(): Boolean {
        return appContext
            .getSharedPreferences(settingsName, Context.MODE_PRIVATE)
            .getBoolean(KEY_DEBUG_MODE_ENABLED, false)
    }

    fun setEnabled(enabled: Boolean) {
        appContext
            .getSharedPreferences(settingsName, Context.MODE_PRIVATE)
            .edit()
            .putBoolean(KEY_DEBUG_MODE_ENABLED, enabled)
            .apply()
    }

    /**
     * Returns the new state, so a caller can show it without reading the preference again.
     */
    fun toggleEnabled(): Boolean {
        val next = !isEnabled()
        setEnabled(next)
        return next
    }

    override suspend fun record(event: String, fields: Map<String, Any?>) {
        // The check runs before the dispatcher switch, so a disabled event costs no IO work and no
        // sequence number.
        if (!isEnabled()) return
        withContext(Dispatchers.IO) {
            logMutex.withLock {
                runCatching {
                    if (!sessionRecorded) {
                        val packageInfo = appContext.packageManager.getPackageInfo(appContext.packageName, 0)
                        // The header goes to both stores, so an export from either store still
                        // shows which app version wrote it.
                        val sessionLine = buildEventLine(
                            "debug_session",
                            mapOf(
                                "versionName" to packageInfo.versionName,
                                "versionCode" to packageInfo.longVersionCode,
                                "packageName" to appContext.packageName,
                                "diagnosticsSchema" to 1,
                            ),
                        )
                        retained.append("debug_session", sessionLine, null, false, System.currentTimeMillis())
                        appendLine(sessionLine)
                        sessionRecorded = true
                    }
                    val line = buildEventLine(event, fields)
                    // For example, reader_error_state with a non-null next, or reader_nav_request
                    // with hasError exactly true, is marked urgent; hasError given as the string
                    // "true" is not.
                    val urgent =
                        event == "reader_error_state" && fields["next"] != null ||
                            event == "reader_nav_request" && fields["hasError"] == true
                    // A core event is stored twice: compacted in the retained store, tagged with
                    // threadId or, failing that, fromThreadId, and in full in the detail log.
                    if (RetainedReaderDiagnostics.isCoreEvent(event)) {
                        retained.append(
                            event,
                            compactCoreLine(line),
                            fields["threadId"]?.toString() ?: fields["fromThreadId"]?.toString(),
                            urgent,
                            System.currentTimeMillis(),
                        )
                    }
                    appendLine(line)
                }.onFailure { error ->
                    runCatching {
                        // Any exception in the block above, such as a package lookup or file
                        // error, is turned into a fallback line. The inner runCatching drops a
                        // second failure, so record never throws from here.
                        appendLine(
                            fallbackEventLine(
                                event = "debug_log_write_failed",
                                originalEvent = event,
                                exception = error,
                            ),
                        )
                    }
                }
            }
        }
    }

    private fun buildEventLine(event: String, fields: Map<String, Any?>): String {
        // The counter goes up even when encoding later falls back. For example, the third call in
        // a session gives debugSeq 3 and a debugId of the session id followed by ":3".
        sequence += 1
        val json = JSONObject()
            .put("at", System.currentTimeMillis())
            .put("event", event)
            .put("debugSession", debugSession)
            .put("debugSeq", sequence)
            .put("debugId", "$debugSession:$sequence")
        // A field that fails to encode does not lose the event. If several fields fail, each one
        // overwrites the same debugFieldEncodeFailed keys, so only the last failure stays visible.
        fields.forEach { (key, value) ->
            runCatching {
                json.put(key, value.toJsonValue())
            }.onFailure { error ->
                json.put("debugFieldEncodeFailed", true)
                json.put("debugFieldEncodeFailedKey", key)
                json.put("debugFieldEncodeFailedValueType", value?.javaClass?.name ?: "null")
                json.put(
                    "debugFieldEncodeFailedValue",
                    runCatching { value.toString() }.getOrDefault("<toString failed>"),
                )
                json.put("debugFieldEncodeFailedException", error::class.java.simpleName)
                json.put("debugFieldEncodeFailedMessage", error.message)
            }
        }
        // If stringifying fails, a hand-built line keeps the event name and the last failed key
        // instead.
        return runCatching { json.toString() }
            .getOrElse { error ->
                fallbackEventLine(
                    event = "debug_log_json_stringify_failed",
                    originalEvent = event,
                    exception = error,
                    failedKey = json.optString("debugFieldEncodeFailedKey").takeIf { it.isNotBlank() },
                )
            }
    }

    private fun fallbackEventLine(
        event: String,
        originalEvent: String,
        exception: Throwable,
        failedKey: String? = null,
    ): String {
        // The line is built by string templates without JSONObject, so it can still be written
        // when JSON encoding itself failed. A missing failedKey becomes a JSON null literal.
        return """{"at":${System.currentTimeMillis()},"event":"${escapeJson(event)}","originalEvent":"${escapeJson(originalEvent)}","exception":"${escapeJson(exception::class.java.simpleName)}","message":"${escapeJson(exception.message.orEmpty())}","failedKey":${failedKey?.let { "\"" + escapeJson(it) + "\"" } ?: "null"}}"""
    }

    private fun appendLine(line: String) {
        logFile.parentFile?.mkdirs()
        // Each append reads and rewrites the whole file. With 500 lines already present, one more
        // line drops the oldest line, keeping at most MAX_LINES.
        val lines = if (logFile.exists()) logFile.readLines() else emptyList()
        val next = (lines + line).takeLast(MAX_LINES)
        logFile.writeText(next.joinToString(separator = "\n", postfix = "\n"))
    }

    // Copies the well-known keys first, then the rest, and stops once the line would exceed the size limit.
    private fun compactCoreLine(line: String): String {
        val source = JSONObject(line)
        val compact = JSONObject()
        val keys = listOf(
            "at",
            "event",
            "debugSession",
            "debugSeq",
            "debugId",
            "threadId",
            "fromThreadId",
            "toThreadId",
            "reason",
            "action",
            "session",
            "actionId",
            "transitionId",
        ) + source.keys().asSequence().toList()
        // distinct keeps the first position of each key, so the listed keys come first and the
        // remaining source keys follow. String values are cut to 1024 characters.
        for (key in keys.distinct()) {
            if (!source.has(key)) continue
            val value = when (val v = source.get(key)) {
                is String -> v.take(1024)
                else -> v
            }
            compact.put(key, value)
            val text = compact.toString()
            // The first key that takes the UTF-8 size past 16,320 bytes is taken out again and
            // replaced by the truncation marker, and all later keys are skipped.
            if (text.toByteArray(Charsets.UTF_8).size > 16_320) {
                compact.remove(key)
                compact.put("diagnosticFieldsTruncated", true)
                break
            }
        }
        return compact.toString()
    }

    /**
     * Values that are not primitive, such as maps or lists, are stored as their toString text, not
     * as nested JSON.
     */
    private fun Any?.toJsonValue(): Any {
        return when (this) {
            null -> JSONObject.NULL
            is String, is Number, is Boolean -> this
            else -> toString()
        }
    }

    /**
     * The backslash is replaced first, so the backslashes added by the later replacements are not
     * doubled.
     */
    private fun escapeJson(value: String): String {
        return value
            .replace("\\", "\\\\")
            .replace("\"", "\\\"")
            .replace("\n", "\\n")
            .replace("\r", "\\r")
            .replace("\t", "\\t")
    }

    suspend fun readText(): String {
        return withContext(Dispatchers.IO) {
            awaitQueuedDebugEvents()
            logMutex.withLock {
                val packageInfo = appContext.packageManager.getPackageInfo(appContext.packageName, 0)
                // The export event uses a sequence number but is never written to disk. It appears
                // only in the returned text, and only while debugging is enabled.
                val exportEvents = buildList {
                    if (isEnabled()) {
                        add(
                            buildEventLine(
                                "debug_export",
                                mapOf(
                                    "versionName" to packageInfo.versionName,
                                    "versionCode" to packageInfo.longVersionCode,
                                    "packageName" to appContext.packageName,
                                    "diagnosticsSchema" to 1,
                                    "detailMaxLines" to MAX_LINES,
                                    "coreMaxLines" to 1_500,
                                    "incidentMaxCount" to 8,
                                ),
                            ),
                        )
                    }
                }
                val detailLines = if (logFile.exists()) logFile.readLines() else emptyList()
                // Lines that cannot be parsed are dropped. Duplicates are matched on debugId, or
                // on the raw text when there is none, and the first copy wins, so a detail line
                // beats its compacted retained copy. Lines are then sorted by at, then debugSeq,
                // with missing values counting as 0.
                val allLines = detailLines + retained.readLines() + exportEvents
                allLines
                    .mapNotNull { line -> runCatching { JSONObject(line) to line }.getOrNull() }
                    .distinctBy { (json, line) -> json.optString("debugId").ifBlank { line } }
                    .sortedWith(compareBy<Pair<JSONObject, String>>({ it.first.optLong("at") }, { it.first.optLong("debugSeq") }))
                    .joinToString(separator = "\n", postfix = if (allLines.isEmpty()) "" else "\n") { it.second }
            }
        }
    }

    /**
     * The sequence counter is not reset, so debugIds after a clear keep counting up within the
     * same instance.
     */
    suspend fun clear() {
        withContext(Dispatchers.IO) {
            awaitQueuedDebugEvents()
            logMutex.withLock {
                if (logFile.exists()) {
                    logFile.delete()
                }
                retained.clear()
                sessionRecorded = false
            }
        }
    }

    companion object {
        private const val PREFS_NAME = "zalvavo-settings"
        private const val KEY_DEBUG_MODE_ENABLED = "debug_mode_enabled"
        /**
         * The export event reports this same limit as detailMaxLines.
         */
        private const val MAX_LINES = 500
    }
}
