package jp.zalvavo.core.repository

import jp.zalvavo.core.debug.DebugEventSink

class ThreadRepository(
    internal val debugEventSink: DebugEventSink,
) {
    // Snapshot lookup is best effort; a missing snapshot contributes no fields.
    private fun ResponseFetchSnapshot?.toDebugFieldsOrEmpty(): Map<String, Any?> =
        this?.toDebugFields().orEmpty()

    internal suspend fun recordMissingResponseOutOfPageRange(
        threadId: String,
        responseNo: Int,
        pageNo: Int,
        url: String,
        extractedResponseNos: List<Int>,
    ) {
        // Return before the snapshot lookup so nothing is fetched when the sink is disabled.
        if (!debugEventSink.isEnabled) return
        // A failing snapshot lookup is swallowed so the event is still recorded, just without
        // snapshot fields.
        val snapshot = runCatching { responseFetchSnapshot(threadId) }.getOrNull()
        // An empty extractedResponseNos gives null min and max with a count of 0. Snapshot fields
        // are added last, so any key they share with these fields replaces it.
        debugEventSink.record(
            eventName = "thread_detail_missing_response_out_of_page_range",
            fields = mapOf(
                "threadId" to threadId,
                "responseNo" to responseNo,
                "page" to pageNo,
                "url" to url,
                "extractedMinNo" to extractedResponseNos.minOrNull(),
                "extractedMaxNo" to extractedResponseNos.maxOrNull(),
                "extractedCount" to extractedResponseNos.size,
            ) + snapshot.toDebugFieldsOrEmpty(),
        )
    }

    private suspend fun recordPageMissingResponsePlaceholders(
        threadId: String,
        pageNo: Int,
        url: String,
        source: String,
        extractedResponseNos: List<Int>,
        missingResponseNos: List<Int>,
    ) {
        if (!debugEventSink.isEnabled) return
        val snapshot = runCatching { responseFetchSnapshot(threadId) }.getOrNull()
        // Missing numbers are flattened for the sink, e.g. [3, 7] becomes "3,7" with missingCount
        // 2.
        debugEventSink.record(
            eventName = "thread_detail_page_missing_response_placeholders",
            fields = mapOf(
                "threadId" to threadId,
                "page" to pageNo,
                "url" to url,
                "source" to source,
                "extractedMinNo" to extractedResponseNos.minOrNull(),
                "extractedMaxNo" to extractedResponseNos.maxOrNull(),
                "extractedCount" to extractedResponseNos.size,
                "missingResponseNos" to missingResponseNos.joinToString(","),
                "missingCount" to missingResponseNos.size,
            ) + snapshot.toDebugFieldsOrEmpty(),
        )
    }

    private companion object
}
