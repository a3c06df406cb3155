/*
 * Keeps a bounded on-disk log of core reader events, plus up to eight incident files that capture
 * context around trigger events. append filters events and extends any open incident with
 * after-lines. On a trigger it may open a new incident seeded with recent history from the
 * in-memory deque. It then writes to the core file and trims it. The deque, line count and
 * active-incident fields are shared state, rebuilt partly from disk at construction.
 */
package jp.zalvavo.core.debug

import java.io.File
import java.io.RandomAccessFile

internal class RetainedReaderDiagnostics(private val directory: File) {
    private val coreFile = File(directory, "reader-core-events.jsonl")
    private val incidentsDirectory = File(directory, "reader-incidents")
    private val core = ArrayDeque<String>()
    /**
     * Incident numbers only grow; clear does not reset them.
     */
    private var nextIncident = 1L
    /**
     * Lines counted in the core file, which can exceed the deque's 1,000 after a restart or
     * between trims.
     */
    private var fileLineCount = 0
    private var activeFile: File? = null
    private var activeThread: String? = null
    private var activeStartedAt = 0L
    private var activeBytes = 0L
    private var remainingAfter = 0

    companion object {
        const val CORE_RETAIN_LINES = 1_000
        const val CORE_MAX_LINES = 1_500
        const val CORE_MAX_BYTES = 2L * 1024 * 1024
        const val BEFORE_LINES = 80
        const val AFTER_LINES = 80
        const val INCIDENT_MAX_BYTES = 256L * 1024
        const val INCIDENT_COUNT = 8
        private val coreEvents = setOf(
            "debug_session", "reader_error_state", "reader_error_clear_skipped",
            "thread_detail_fetch_plan", "thread_detail_fetch_attempt", "thread_detail_fetch_gate_skip", "thread_detail_fetch_gate_enqueue", "thread_detail_fetch_gate_start", "thread_detail_fetch_gate_finish", "thread_detail_fetch_gate_dedupe_skip", "thread_detail_confirmed_empty", "thread_detail_access_rejected_status", "thread_detail_access_alternate_candidate", "thread_detail_missing_response_placeholder", "thread_detail_missing_response_out_of_page_range", "thread_detail_extract_result", "thread_detail_empty_extract", "thread_detail_merge_result", "thread_detail_page_missing_response_placeholders", "thread_id_canonical_migrated", "fetch_success", "fetch_exception",
            "fetch_httpurlconnection",
        )

        fun isCoreEvent(event: String): Boolean =
            event.startsWith("reader_nav_") ||
                event.startsWith("app_reader_nav_") ||
                event.startsWith("reader_access_retry_") ||
                event in coreEvents
    }

    init {
        if (coreFile.exists()) {
            val existing = coreFile.readLines()
            fileLineCount = existing.size
            existing.takeLast(CORE_RETAIN_LINES).forEach(core::addLast)
        }
        // Numbering resumes after the highest parsed incident number on disk, or starts at 1.
        nextIncident = incidentFiles().mapNotNull { it.name.removePrefix("reader-incident-").removeSuffix(".jsonl").toLongOrNull() }.maxOrNull()?.plus(1) ?: 1
    }

    fun append(event: String, line: String, threadId: String?, trigger: Boolean, now: Long) {
        if (!isCoreEvent(event)) return
        // Taken before the current line joins the deque, so the incident gets history plus this
        // line exactly once.
        val before = core.takeLast(BEFORE_LINES)
        activeFile?.let {
            val cost = line.toByteArray(Charsets.UTF_8).size + 1L
            // Once one after-line no longer fits in 256 KiB, remainingAfter drops to 0 and the
            // incident stays closed.
            if (remainingAfter > 0 && activeBytes + cost <= INCIDENT_MAX_BYTES) {
                appendLine(it, line)
                activeBytes += cost
                remainingAfter--
            } else remainingAfter = 0
        }
        // A trigger within two minutes on the same thread keeps extending the open incident.
        if (trigger && (remainingAfter <= 0 || activeThread != threadId || now - activeStartedAt !in 0..120_000)) {
            incidentsDirectory.mkdirs()
            // Padding to 12 digits makes name order match numeric order, which incidentFiles
            // relies on.
            val file = File(incidentsDirectory, "reader-incident-${nextIncident++.toString().padStart(12, '0')}.jsonl")
            var bytes = 0L
            // Walks backwards from the newest line, keeping lines until their bytes exceed 128
            // KiB. For example, 80 lines of 2,047 bytes plus newline keep only the newest 64 (64 ×
            // 2,048 = 131,072).
            val incidentLines = (before.asReversed().takeWhile {
                bytes += it.toByteArray(Charsets.UTF_8).size + 1L
                bytes <= INCIDENT_MAX_BYTES / 2
            }.asReversed() + line)
            file.writeText(incidentLines.joinToString(separator = "\n", postfix = "\n"))
            activeFile = file
            activeThread = threadId
            activeStartedAt = now
            activeBytes = file.length()
            remainingAfter = AFTER_LINES
            // Sorted oldest first, so this deletes everything except the newest eight incidents.
            incidentFiles().dropLast(INCIDENT_COUNT).forEach(File::delete)
        }
        core.addLast(line)
        while (core.size > CORE_RETAIN_LINES) core.removeFirst()
        appendLine(coreFile, line)
        fileLineCount++
        if (fileLineCount > CORE_MAX_LINES || coreFile.length() > CORE_MAX_BYTES) {
            var retainedBytes = 0L
            val retained = core.toList().asReversed().takeWhile {
                retainedBytes += it.toByteArray(Charsets.UTF_8).size + 1L
                retainedBytes <= CORE_MAX_BYTES / 2
            }.asReversed()
            core.clear()
            retained.forEach(core::addLast)
            coreFile.writeText(retained.joinToString(separator = "\n", postfix = "\n"))
            fileLineCount = core.size
        }
    }

    private fun appendLine(file: File, line: String) {
        file.parentFile?.mkdirs()
        // If the file lacks a trailing newline, one is added first so the new record starts on its
        // own line.
        if (file.exists() && file.length() > 0L) RandomAccessFile(file, "r").use { input ->
            input.seek(input.length() - 1L)
            if (input.read() != '\n'.code) file.appendText("\n")
        }
        file.appendText(line + "\n")
    }

    /**
     * Core lines come first, then incidents in number order; lines recorded in incidents also
     * appear in the core log.
     */
    fun readLines(): List<String> = (if (coreFile.exists()) coreFile.readLines() else emptyList()) +
        incidentFiles().flatMap { it.readLines() }

    fun clear() {
        coreFile.delete()
        incidentFiles().forEach(File::delete)
        core.clear()
        fileLineCount = 0
        // With no active file and zero remaining lines, the next trigger always opens a fresh
        // incident.
        activeFile = null
        activeThread = null
        remainingAfter = 0
    }

    /**
     * Only regular files matching the numbered pattern count; a missing directory yields an empty
     * list.
     */
    private fun incidentFiles(): List<File> = incidentsDirectory.listFiles().orEmpty()
        .filter { it.isFile && it.name.matches(Regex("""reader-incident-[0-9]+\.jsonl""")) }.sortedBy { it.name }
}
