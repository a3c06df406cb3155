package jp.zalvavo.core.repository

import jp.zalvavo.core.debug.DebugEventSink
import jp.zalvavo.core.debug.classifyDebugHtml
import jp.zalvavo.core.debug.debugSnippet
import jp.zalvavo.core.debug.extractDebugTitle
import jp.zalvavo.core.parser.ExtractedResponse

class ThreadRepository(
    internal val debugEventSink: DebugEventSink,
) {
    private suspend fun recordEmptyResponseExtract(
        event: String,
        threadId: String,
        url: String,
        status: Int,
        body: String,
        pageNo: Int,
        resolvedPageNo: Int? = null,
        mode: String,
        source: String,
        referer: String,
        startPage: Int,
        pageCount: Int,
    ) {
        // Return before any body parsing or snapshot lookup so nothing is computed while debug
        // recording is off.
        if (!debugEventSink.isEnabled()) return
        // A failing snapshot lookup becomes null, so the event is still recorded without it.
        val snapshot = runCatching { responseFetchSnapshot(threadId) }.getOrNull()
        // Snapshot fields are added last, so on a shared key they replace the values listed here.
        debugEventSink.record(event, mapOf(
            "threadId" to threadId,
            "url" to url,
            "referer" to referer,
            "status" to status,
            "bodyClass" to classifyDebugHtml(body),
            "title" to extractDebugTitle(body),
            "bodyLength" to body.length,
            "snippet" to debugSnippet(body),
            "page" to pageNo,
            "resolvedPage" to resolvedPageNo,
            "startPage" to startPage,
            "pageCount" to pageCount,
            "mode" to mode,
            "source" to source,
        ) + snapshot.toDebugFieldsOrEmpty())
    }

    private suspend fun recordResponseExtractResult(
        threadId: String,
        source: String,
        mode: String,
        url: String,
        status: Int,
        body: String,
        pageNo: Int,
        resolvedPageNo: Int? = null,
        referer: String,
        extracted: List<ExtractedResponse>,
    ) {
        if (!debugEventSink.isEnabled()) return
        // Duplicate response numbers count once, and sorting makes first and last the min and max;
        // an empty extract gives null for both.
        val distinctNos = extracted.map { it.responseNo }.distinct().sorted()
        val snapshot = runCatching { responseFetchSnapshot(threadId) }.getOrNull()
        debugEventSink.record("thread_detail_extract_result", mapOf(
            "threadId" to threadId,
            "source" to source,
            "mode" to mode,
            "url" to url,
            "referer" to referer,
            "status" to status,
            "bodyClass" to classifyDebugHtml(body),
            "title" to extractDebugTitle(body),
            "bodyLength" to body.length,
            "page" to pageNo,
            "resolvedPage" to resolvedPageNo,
            "extractedCount" to extracted.size,
            "extractedDistinctCount" to distinctNos.size,
            "extractedMinNo" to distinctNos.firstOrNull(),
            "extractedMaxNo" to distinctNos.lastOrNull(),
            "extractedResponseNos" to distinctNos.take(20).joinToString(","),
            "extractedResponseNosTruncated" to (distinctNos.size > 20),
            "deletedCount" to extracted.count { it.isDeleted },
        ) + snapshot.toDebugFieldsOrEmpty())
    }

    private companion object
}
