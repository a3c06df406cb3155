package jp.zalvavo.core.repository

import androidx.room.withTransaction
import jp.zalvavo.core.database.HistoryPageRow
import jp.zalvavo.core.database.HistoryThreadRow
import jp.zalvavo.core.database.v2.V2Database
import jp.zalvavo.core.debug.DebugEventSink
import jp.zalvavo.core.debug.classifyDebugHtml
import jp.zalvavo.core.debug.debugSnippet
import jp.zalvavo.core.debug.extractDebugTitle
import jp.zalvavo.core.network.HtmlFetcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import java.util.concurrent.ConcurrentHashMap

class ThreadRepository(
    private val database: V2Database,
    private val fetcher: HtmlFetcher,
    private val debugEventSink: DebugEventSink,
) {
    /**
     * Used as a concurrent set of in-flight fetch keys; the Unit values carry nothing.
     */
    private val responsePageFetchKeys = ConcurrentHashMap<String, Unit>()

    private companion object

    private enum class ResponseFetchPriority(val order: Int) {
        Latest(0),
        OnAppear(1),
        Background(2);
    }

    suspend fun probeWriteUrlForDebug(
        threadId: String,
        url: String,
        probeUrl: String,
    ) {
        // When debug events are off, the probe URL is never fetched.
        if (!debugEventSink.isEnabled()) return
        withContext(Dispatchers.IO) {
            debugEventSink.record(
                kind = "open_browser_write",
                fields = mapOf(
                    "threadId" to threadId,
                    "url" to url,
                    "probeUrl" to probeUrl,
                ),
            )
            // A fetch failure is recorded as an event instead of reaching the caller.
            runCatching { fetcher.fetch(probeUrl) }
                .onSuccess { page ->
                    debugEventSink.record(
                        kind = "open_browser_write_probe",
                        fields = mapOf(
                            "threadId" to threadId,
                            "browserUrl" to url,
                            "url" to page.url,
                            "status" to page.statusCode,
                            "bodyClass" to classifyDebugHtml(page.body),
                            "title" to extractDebugTitle(page.body),
                            "bodyLength" to page.body.length,
                            "snippet" to debugSnippet(page.body),
                        ),
                    )
                }
                .onFailure { error ->
                    debugEventSink.record(
                        kind = "open_browser_write_probe_exception",
                        fields = mapOf(
                            "threadId" to threadId,
                            "url" to url,
                            "probeUrl" to probeUrl,
                            "exception" to error::class.java.simpleName,
                            "message" to error.message,
                        ),
                    )
                }
        }
    }

    /**
     * Same rows as page 1.
     */
    fun observeHistoryThreads(): Flow<List<HistoryThreadRow>> =
        database.threadDao().observeHistoryThreads(HISTORY_PAGE_SIZE, 0)

    fun observeHistoryThreads(page: Int): Flow<List<HistoryThreadRow>> {
        // Pages are 1-based and page 0 or below reads page 1. For example, page 3 reads offset
        // 200, limit 100.
        val safePage = page.coerceAtLeast(1)
        return database.threadDao().observeHistoryThreads(
            limit = HISTORY_PAGE_SIZE,
            offset = (safePage - 1) * HISTORY_PAGE_SIZE,
        )
    }

    fun observeHistoryPageInfo(): Flow<HistoryPageRow> =
        database.threadDao().observeHistoryPageInfo()

    suspend fun deleteHistoryThreads(
        threadIds: List<String>,
        deleteCache: Boolean = false,
    ) {
        withContext(Dispatchers.IO) {
            // Ids are trimmed, blanks dropped and duplicates removed; if none remain, nothing is
            // written.
            val normalizedThreadIds = threadIds
                .map { it.trim() }
                .filter { it.isNotEmpty() }
                .distinct()
            if (normalizedThreadIds.isEmpty()) return@withContext

            // All deletes and the history mark commit together or not at all.
            database.withTransaction {
                val dao = database.threadDao()
                if (deleteCache) {
                    normalizedThreadIds.forEach { rawThreadId ->
                        val threadId = ThreadId.parse(rawThreadId)
                        // Favorite threads keep their cached data. An id that ThreadId.parse
                        // rejects counts as not a favorite, so its cache is deleted.
                        if (threadId != null && isFavorite(threadId)) return@forEach
                        dao.deleteThreadReadState(rawThreadId)
                        dao.deleteThreadRecordStates(rawThreadId)
                        deleteThreadResponseTables(rawThreadId)
                        dao.deleteVisitedPage(rawThreadId)
                        dao.deleteQueueJob(rawThreadId)
                        dao.deleteSnapshotRawLogPayload(listOf(rawThreadId))
                        dao.deleteSnapshotRawPayloadStats(rawThreadId)
                        dao.deleteThreadRawPayloadStats(rawThreadId)
                    }
                    dao.deleteVisitContentFetchStateByThread(normalizedThreadIds)
                    dao.deleteDeadVisitContentFetchStateByUrl()
                }
                // Runs whether or not deleteCache is set, so favorites are still marked deleted
                // from history.
                dao.markHistoryThreadsDeleted(
                    threadIds = normalizedThreadIds,
                    deletedAtEpochMillis = System.currentTimeMillis(),
                )
            }
        }
    }

    suspend fun getCachedThreadSnapshot(threadId: String): CachedThreadSnapshot {
        return withContext(Dispatchers.IO) {
            // Both steps run before the transaction and outside it.
            awaitReaderPositionWrites()
            ensureNgEvaluated(threadId)
            database.withTransaction {
                loadCachedThreadSnapshot(threadId)
            }
        }
    }

    // Skips the fetch while another one with the same thread and dedupe key is still running.
    private suspend fun <T> runDedupedThreadResponseFetch(
        threadId: String,
        priority: ResponseFetchPriority,
        source: String,
        dedupeKey: String,
        skipped: () -> T,
        block: suspend () -> T,
    ): T {
        val key = "$threadId:$dedupeKey"
        // The key joins thread and dedupe key, so one dedupe key never blocks a fetch of another
        // thread. putIfAbsent checks and claims in one atomic step, so of two concurrent callers
        // only one runs the block.
        if (responsePageFetchKeys.putIfAbsent(key, Unit) != null) {
            if (debugEventSink.isEnabled()) {
                debugEventSink.record(
                    kind = "thread_detail_fetch_gate_dedupe_skip",
                    fields = mapOf(
                        "threadId" to threadId,
                        "priority" to priority.name,
                        "source" to source,
                        "dedupeKey" to dedupeKey,
                    ),
                )
            }
            return skipped()
        }
        return try {
            runThreadResponseFetch(threadId, priority, source, block)
        } finally {
            responsePageFetchKeys.remove(key)
        }
    }

}

private const val HISTORY_PAGE_SIZE = 100
