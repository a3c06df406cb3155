package jp.zalvavo.core.repository

import androidx.room.withTransaction
import jp.zalvavo.core.database.ResponseAnchorEntity
import jp.zalvavo.core.database.ResponseEntity
import jp.zalvavo.core.database.v2.V2Database
import jp.zalvavo.core.debug.DebugEventSink
import jp.zalvavo.core.parser.AnchorParser
import jp.zalvavo.core.parser.ExtractedResponse

class ThreadRepository(
    private val database: V2Database,
    private val anchorParser: AnchorParser,
    private val duplicateResponseNgEnabledProvider: () -> Boolean,
    private val debugEventSink: DebugEventSink,
) {
    private companion object

    private suspend fun mergeFetchedResponses(
        threadId: String,
        fetched: List<ExtractedResponse>,
        source: String,
        mode: String,
        startPage: Int,
        pageCount: Int,
    ): Int {
        if (fetched.isEmpty()) {
            // A failing snapshot must not prevent the merge result from being recorded.
            val snapshot = runCatching { responseFetchSnapshot(threadId) }.getOrNull()
            recordResponseMergeResult(
                threadId,
                source,
                mode,
                startPage,
                pageCount,
                fetched,
                0,
                snapshot,
                null,
                "no_fetched_responses",
            )
            return 0
        }
        // Duplicate response numbers in one fetch count once, so inserting 5, 5 and 6 into an
        // empty thread reports 2.
        val fetchedNumbers = fetched.map { it.responseNo }.distinct()
        // Unlike the later snapshot, a failure here propagates before anything is written.
        val beforeSnapshot = if (debugEventSink.isEnabled()) responseFetchSnapshot(threadId) else null
        val responses = fetched.map {
            ResponseEntity(
                threadId = threadId,
                responseNo = it.responseNo,
                author = it.author,
                postedAtRaw = it.postedAtRaw,
                bodyRaw = it.bodyRaw,
                bodyDisplay = it.bodyRaw,
                isDeleted = it.isDeleted,
                sourcePage = it.sourcePage,
            )
        }
        val anchors = fetched.flatMap { response ->
            anchorParser.parse(response.responseNo, response.bodyRaw).map { anchor ->
                ResponseAnchorEntity(
                    threadId = threadId,
                    sourceResponseNo = anchor.sourceResponseNo,
                    targetResponseNo = anchor.targetResponseNo,
                    anchorText = anchor.anchorText,
                )
            }
        }
        val insertedCount = database.withTransaction {
            val responseDao = database.responseDao()
            // Existing numbers must be read before the upsert and in the same transaction, or
            // every fetched number would already look stored and the count would be zero.
            val existing = responseDao.existingResponseNos(threadId, fetchedNumbers).toSet()
            responseDao.upsertResponses(responses)
            responseDao.insertAnchors(anchors)
            fetchedNumbers.count { it !in existing }
        }
        val afterSnapshot = if (debugEventSink.isEnabled()) {
            // The merge is already committed here, so a failing snapshot only loses debug detail.
            runCatching { responseFetchSnapshot(threadId) }.getOrNull()
        } else {
            null
        }
        recordResponseMergeResult(
            threadId,
            source,
            mode,
            startPage,
            pageCount,
            fetched,
            insertedCount,
            beforeSnapshot,
            afterSnapshot,
            null,
        )
        return insertedCount
    }

    private suspend fun evaluateThreadNgAfterFetch(threadId: String) {
        val activeKeywordCount = database.ngWordDao().countActiveKeywords()
        // The provider is read once, so both the early return and the evaluation see the same
        // setting.
        val duplicateResponseNgEnabled = duplicateResponseNgEnabledProvider()
        // Returns without reading the NG version when there are no active keywords and duplicate
        // NG is off.
        if (activeKeywordCount <= 0 && !duplicateResponseNgEnabled) return
        val version = currentNgVersion()
        evaluateThreadNg(
            threadId = threadId,
            version = version,
            applyKeywordNg = activeKeywordCount > 0,
            applyDuplicateNg = duplicateResponseNgEnabled,
        )
    }
}
