package jp.zalvavo.core.repository

import jp.zalvavo.core.debug.DebugEventSink
import jp.zalvavo.core.parser.ExtractedResponse

class ThreadRepository(
    private val debugEventSink: DebugEventSink,
) {
    private companion object

    /**
     * A null before or after snapshot still records its six fields, each with a null value.
     */
    private suspend fun recordResponseMergeResult(
        threadId: String,
        source: String,
        mode: String,
        startPage: Int,
        pageCount: Int,
        fetched: List<ExtractedResponse>,
        insertedCount: Int,
        beforeSnapshot: ResponseFetchSnapshot?,
        afterSnapshot: ResponseFetchSnapshot?,
        skippedReason: String?,
    ) {
        // Returning before the list work keeps a disabled sink from paying for the sort and join.
        if (!debugEventSink.isEnabled()) {
            return
        }
        // Sorting after distinct lets firstOrNull and lastOrNull serve as min and max. For
        // example, fetched numbers [5, 3, 5] give fetchedCount 3, fetchedDistinctCount 2, min 3
        // and max 5.
        val fetchedNos = fetched.map { it.responseNo }.distinct().sorted()
        debugEventSink.record(
            "thread_detail_merge_result",
            mapOf(
                "threadId" to threadId,
                "source" to source,
                "mode" to mode,
                "startPage" to startPage,
                "pageCount" to pageCount,
                "fetchedCount" to fetched.size,
                "fetchedDistinctCount" to fetchedNos.size,
                "fetchedMinNo" to fetchedNos.firstOrNull(),
                "fetchedMaxNo" to fetchedNos.lastOrNull(),
                "fetchedResponseNos" to fetchedNos.take(30).joinToString(","),
                "fetchedResponseNosTruncated" to (fetchedNos.size > 30),
                "insertedCount" to insertedCount,
                "skippedReason" to skippedReason,
                "beforeKnownTotal" to beforeSnapshot?.knownTotal,
                "beforeLoadedCount" to beforeSnapshot?.loadedCount,
                "beforeMinLoadedNo" to beforeSnapshot?.minLoadedNo,
                "beforeMaxLoadedNo" to beforeSnapshot?.maxLoadedNo,
                "beforeContiguousHeadLast" to beforeSnapshot?.contiguousHeadLast,
                "beforeContiguousTailFirst" to beforeSnapshot?.contiguousTailFirst,
                "afterKnownTotal" to afterSnapshot?.knownTotal,
                "afterLoadedCount" to afterSnapshot?.loadedCount,
                "afterMinLoadedNo" to afterSnapshot?.minLoadedNo,
                "afterMaxLoadedNo" to afterSnapshot?.maxLoadedNo,
                "afterContiguousHeadLast" to afterSnapshot?.contiguousHeadLast,
                "afterContiguousTailFirst" to afterSnapshot?.contiguousTailFirst,
            ),
        )
    }

    private suspend fun recordResponseFetchPlan(
        threadId: String,
        source: String,
        canonicalThreadUrl: String,
        mode: String,
        nextPage: Int,
        pageCount: Int,
        snapshot: ResponseFetchSnapshot,
    ) {
        if (!debugEventSink.isEnabled()) {
            return
        }
        debugEventSink.record(
            "thread_detail_fetch_plan",
            mapOf(
                "threadId" to threadId,
                "source" to source,
                "canonicalThreadUrl" to canonicalThreadUrl,
                "mode" to mode,
                "nextPage" to nextPage,
                "pageCount" to pageCount,
            ) + snapshot.toDebugFields(),
        )
    }

    /**
     * resolvedPageNo defaults to null, and the event then carries a null resolvedPage.
     */
    private suspend fun recordResponseFetchAttempt(
        threadId: String,
        source: String,
        mode: String,
        url: String,
        referer: String,
        pageNo: Int,
        resolvedPageNo: Int? = null,
        startPage: Int,
        pageCount: Int,
    ) {
        // This check comes before the snapshot query, so a disabled sink never reads repository
        // state.
        if (!debugEventSink.isEnabled()) {
            return
        }
        // A failing snapshot only drops the snapshot fields from the event.
        val snapshot = runCatching { responseFetchSnapshot(threadId) }.getOrNull()
        debugEventSink.record(
            "thread_detail_fetch_attempt",
            mapOf(
                "threadId" to threadId,
                "source" to source,
                "mode" to mode,
                "url" to url,
                "referer" to referer,
                "page" to pageNo,
                "resolvedPage" to resolvedPageNo,
                "startPage" to startPage,
                "pageCount" to pageCount,
            ) + snapshot.toDebugFieldsOrEmpty(),
        )
    }

    /**
     * The caller supplies the snapshot, so this method does no repository read of its own.
     */
    internal suspend fun recordResponseFetchGateSkip(
        threadId: String,
        source: String,
        reason: String,
        page: Int,
        snapshot: ResponseFetchSnapshot,
    ) {
        if (!debugEventSink.isEnabled()) {
            return
        }
        debugEventSink.record(
            "thread_detail_fetch_gate_skip",
            mapOf(
                "threadId" to threadId,
                "source" to source,
                "reason" to reason,
                "page" to page,
            ) + snapshot.toDebugFields(),
        )
    }

    private suspend fun recordMissingResponsePlaceholder(
        threadId: String,
        responseNo: Int,
        pageNo: Int,
        url: String,
        extractedResponseNos: List<Int>,
    ) {
        if (!debugEventSink.isEnabled()) {
            return
        }
        // As with fetch attempts, a failed snapshot leaves only the placeholder fields.
        val snapshot = runCatching { responseFetchSnapshot(threadId) }.getOrNull()
        debugEventSink.record(
            "thread_detail_missing_response_placeholder",
            mapOf(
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

}
