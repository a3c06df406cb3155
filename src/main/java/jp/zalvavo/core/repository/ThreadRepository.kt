/*
 * Fetches board thread lists and thread response pages, parses them, and stores threads,
 * responses, anchors, relations and favorite state in Room. Reader page fetches for one thread go
 * through a per-thread ResponseFetchQueue that runs one block at a time by priority. OnAppear
 * requests are also deduplicated by page key. After a rejected status, a deadline in
 * readerAccessRetryAtMillis blocks further reader fetches for that thread until one probe fetch
 * succeeds. Reader-position and response-mark writes are chained on a shared IO scope, and a
 * thread-id migration waits for both chains before moving records and publishing the new identity
 * through readerIdentityRedirects. Every merge of fetched responses ends by re-running NG
 * evaluation, and board list syncs are serialized per board route key.
 */
package jp.zalvavo.core.repository

import android.os.SystemClock
import androidx.room.withTransaction
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import java.util.LinkedHashSet
import java.util.PriorityQueue
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import jp.zalvavo.core.database.BoardEntity
import jp.zalvavo.core.database.FavoriteThreadRow
import jp.zalvavo.core.database.FavoriteThreadStateEntity
import jp.zalvavo.core.database.HistoryPageRow
import jp.zalvavo.core.database.HistoryThreadRow
import jp.zalvavo.core.database.ResponseAnchorEntity
import jp.zalvavo.core.database.ResponseAnchorRow
import jp.zalvavo.core.database.ResponseEntity
import jp.zalvavo.core.database.ResponseRow
import jp.zalvavo.core.database.ThreadEntity
import jp.zalvavo.core.database.ThreadHistoryEntity
import jp.zalvavo.core.database.ThreadMetaRow
import jp.zalvavo.core.database.ThreadRow
import jp.zalvavo.core.database.v2.NewsAggregateSource
import jp.zalvavo.core.database.v2.SourceRoute
import jp.zalvavo.core.database.v2.V2Database
import jp.zalvavo.core.database.v2.V2RuntimeBoardRouteRow
import jp.zalvavo.core.debug.DebugEventSink
import jp.zalvavo.core.debug.LegacyThreadIdentityProbe
import jp.zalvavo.core.debug.NoOpDebugEventSink
import jp.zalvavo.core.debug.classifyDebugHtml
import jp.zalvavo.core.debug.debugSnippet
import jp.zalvavo.core.debug.extractDebugTitle
import jp.zalvavo.core.model.ResponseMark
import jp.zalvavo.core.model.ResponseMarkColor
import jp.zalvavo.core.network.HtmlFetcher
import jp.zalvavo.core.network.HtmlPage
import jp.zalvavo.core.network.PageRange
import jp.zalvavo.core.network.ThreadListFetchPolicy
import jp.zalvavo.core.parser.AnchorParser
import jp.zalvavo.core.parser.ExtractedResponse
import jp.zalvavo.core.parser.ParserHtmlSupport
import jp.zalvavo.core.parser.ResponseExtractor
import jp.zalvavo.core.parser.RuleBasedThreadRelationExtractor
import jp.zalvavo.core.parser.ThreadListExtractor
import jp.zalvavo.core.time.parseThreadUpdatedAtMillis
import kotlin.math.max
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.jsoup.Jsoup
import org.jsoup.nodes.Document

/**
 * ネットワーク取得と Room 永続化を束ねる repository。
 */
class ThreadRepository(
    internal val database: V2Database,
    internal val fetcher: HtmlFetcher,
    private val threadListExtractor: ThreadListExtractor,
    internal val responseExtractor: ResponseExtractor,
    private val threadRelationExtractor: RuleBasedThreadRelationExtractor,
    private val anchorParser: AnchorParser,
    private val fetchPolicy: ThreadListFetchPolicy = ThreadListFetchPolicy(),
    private val duplicateResponseNgEnabledProvider: () -> Boolean = { false },
    internal val debugEventSink: DebugEventSink = NoOpDebugEventSink(),
    private val legacyThreadIdentityProbe: LegacyThreadIdentityProbe? = null,
    private val elapsedRealtimeMillis: () -> Long = { SystemClock.elapsedRealtime() },
) {
    // Tail of the chain of reader-position save jobs. Each new save reads it as its predecessor
    // and replaces it while holding readerPositionWriteLock, and awaitReaderPositionWrites joins
    // it.
    internal var lastReaderPositionWrite: Job? = null
    // Tail of the chain of response-mark jobs. Each new mark change joins this job before doing
    // its own work, so joining the tail waits for every mark change queued before it.
    internal var lastResponseMarkWrite: Job? = null
    // Prepares and applies board moves for threads whose stored board differs from the board they
    // were seen under. List sync, favorite refresh, relation merging and id migration all use it,
    // and its apply step always runs inside a Room transaction here.
    internal val boardRelocation = ThreadBoardRelocation(database, fetcher)
    // Shared scope for position and mark writes. The SupervisorJob keeps one failed write from
    // cancelling the scope, so later writes can still be launched.
    internal val readerPositionScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    // Guards the read-then-replace of lastReaderPositionWrite, so two concurrent callers cannot
    // both chain onto the same predecessor.
    internal val readerPositionWriteLock = Any()
    // Guards lastResponseMarkWrite in the same way, for the mark-change chain.
    internal val responseMarkWriteLock = Any()

    // One fetch queue per thread id, created on first use. Fetches for different threads do not
    // wait on each other.
    private val responseFetchQueues = ConcurrentHashMap<String, ResponseFetchQueue>()
    // Keys of the form "threadId:dedupeKey" for deduplicated fetches that are still running. A key
    // is present only while its fetch is in progress.
    private val responsePageFetchKeys = ConcurrentHashMap<String, Unit>()

    // Elapsed-realtime deadline before which reader fetches for a thread are rejected.
    internal val readerAccessRetryAtMillis = ConcurrentHashMap<String, Long>()
    // Threads that currently hold the single probe fetch allowed after a rejection. A failed add
    // means another probe is already running.
    private val readerAccessProbeThreads: ConcurrentHashMap.KeySetView<String, Boolean> =
        ConcurrentHashMap.newKeySet()
    // Maps a requested thread id to the identity it was migrated to. observeReaderThreadIdentity
    // reads this map, and publishReaderIdentity keeps it free of chained redirects.
    private val readerIdentityRedirects =
        MutableStateFlow<Map<String, ReaderThreadIdentity>>(emptyMap())
    // One lock per board route so that a board's thread list is never synced twice at once.
    private val threadListGates = ConcurrentHashMap<Long, Mutex>()
    internal val readerPageFinishedAtNanos = ConcurrentHashMap<String, Long>()

    private companion object {
        const val historyPageSize = 100
        const val pageFetchDelayMillis = 250L
        // 365 × 24 × 60 × 60,000 = 31,536,000,000 ms, which is one year of 365 days.
        const val responseRetentionCutoffMillis = 365L * 24L * 60L * 60_000L
        const val duplicateNgHiddenFlag = 2
        const val duplicateNgMinCount = 3
        const val duplicateNgMinBodyLength = 30
        const val ngWordHiddenFlag = 1
        const val favoriteRefreshInitialPageEnd = 4
        const val favoriteRefreshMaxPageEnd = 10
        const val maxThreadHeadPage = 20
        const val maxThreadResponseNo = 1000
        const val responsesPerPage = 50
        const val staleLatestProbeMinExtractedResponses = 40
        // 1,800,000 ms is 30 minutes, the same age threshold that shouldRefreshThreadListPage
        // applies.
        const val threadListCacheTtlMillis = 1_800_000L
        const val threadAccessRejectedStatus = 699
        // Added to the current elapsed-realtime clock by rejectReaderAccess: 40,000 ms is a
        // 40-second wait.
        const val threadAccessRetryDelayMillis = 40_000L
        const val threadAccessRejectedMessage =
            "スレッド本文の取得が一時的に拒否されました。時間をおいて再取得してください。"
        const val deletedResponsePlaceholderBody = "この投稿は削除されました"
    }

    // A non-positive response number is ignored and returns null. The timestamp is taken before
    // the lock, so it reflects when the caller asked rather than when the job runs.
    fun enqueueReaderPositionSave(threadId: String, responseNo: Int): Job? {
        if (responseNo <= 0) return null
        val updatedAt = System.currentTimeMillis()
        return synchronized(readerPositionWriteLock) {
            val previous = lastReaderPositionWrite
            // The job starts LAZY so that it is recorded as the chain tail before it can run. It
            // is then started while the lock is still held, so saves enter the chain in call
            // order. The previous job is handed to the overload that accepts it.
            readerPositionScope.launch(start = CoroutineStart.LAZY) {
                enqueueReaderPositionSave(previous, threadId, responseNo, updatedAt)
            }.also {
                lastReaderPositionWrite = it
                it.start()
            }
        }
    }

    // The tail is read under the lock but joined outside it, because a synchronized block cannot
    // suspend. A null tail means nothing has been queued, and the call returns immediately.
    suspend fun awaitReaderPositionWrites() {
        val latest = synchronized(readerPositionWriteLock) { lastReaderPositionWrite }
        latest?.join()
    }

    // Rows whose colorToken is not recognized by ResponseMarkColor.fromToken are dropped instead
    // of failing the flow.
    fun observeResponseMarks(threadId: String): Flow<List<ResponseMark>> {
        return database.responseMarkDao().observeMarks(threadId).map { entities ->
            entities.mapNotNull { entity ->
                ResponseMarkColor.fromToken(entity.colorToken)?.let { color ->
                    ResponseMark(
                        responseNo = entity.responseNo,
                        color = color,
                        updatedAt = entity.updatedAt,
                    )
                }
            }
        }
    }

    // Mark changes are chained like position saves, but each async job first joins its
    // predecessor, so changes apply in call order. Validation runs after that join. An invalid
    // responseNo still takes its place in the chain and completes with a failed Result instead of
    // throwing to the caller. A null color deletes the mark.
    fun enqueueResponseMarkChange(
        threadId: String,
        responseNo: Int,
        color: ResponseMarkColor?,
    ): Deferred<Result<Unit>> {
        return synchronized(responseMarkWriteLock) {
            val previous = lastResponseMarkWrite
            readerPositionScope.async(start = CoroutineStart.LAZY) {
                previous?.join()
                if (responseNo <= 0) {
                    return@async Result.failure(
                        IllegalArgumentException("Invalid responseNo=$responseNo"),
                    )
                }
                runCatching {
                    if (color == null) {
                        database.responseMarkDao().delete(threadId, responseNo)
                    } else {
                        // A non-null color is applied through EnqueueResponseMarkChangeAction.
                        // getOrThrow rethrows its failure so that the surrounding runCatching
                        // turns it into this Deferred's Result.
                        EnqueueResponseMarkChangeAction(null, this@ThreadRepository, threadId, responseNo, color)().getOrThrow()
                    }
                }
            }.also {
                lastResponseMarkWrite = it
                it.start()
            }
        }
    }

    suspend fun awaitResponseMarkWrites() {
        val latest = synchronized(responseMarkWriteLock) { lastResponseMarkWrite }
        latest?.join()
    }

    // Returns 0 when no deadline is stored or it has passed. Example: retryAt 100,000 and a clock
    // of 70,000 give 30,000 ms left, while a clock of 120,000 gives -20,000, which is coerced to
    // 0.
    fun readerAccessRetryRemainingMillis(threadId: String): Long {
        val retryAt = readerAccessRetryAtMillis[threadId] ?: return 0L
        return (retryAt - elapsedRealtimeMillis()).coerceAtLeast(0L)
    }

    // Returns true when a rejected thread may run a single probe fetch; throws while it must still wait.
    private fun beginReaderAccessProbe(threadId: String): Boolean {
        // No deadline means the thread was never rejected, so the caller fetches normally without
        // probe handling.
        if (readerAccessRetryAtMillis[threadId] == null) return false
        // Throws the same message whether the deadline is still pending or another caller already
        // holds the probe. Only the caller whose add succeeds goes on.
        if (readerAccessRetryRemainingMillis(threadId) > 0L || !readerAccessProbeThreads.add(threadId)) {
            throw IllegalStateException(threadAccessRejectedMessage)
        }
        return true
    }

    // Stores one deadline under both the requested id and the migrated id, so the reader stays
    // blocked whichever id it uses next. Example: a clock of 10,000 gives a deadline of 50,000.
    // The return type Nothing means callers never continue past this call.
    internal fun rejectReaderAccess(threadId: String, migratedThreadId: String = threadId): Nothing {
        val retryAt = elapsedRealtimeMillis() + threadAccessRetryDelayMillis
        readerAccessRetryAtMillis[threadId] = retryAt
        readerAccessRetryAtMillis[migratedThreadId] = retryAt
        throw IllegalStateException(threadAccessRejectedMessage)
    }

    // Runs the fetch through the per-thread queue so fetches for one thread are ordered by priority.
    private suspend fun <T> runThreadResponseFetch(
        threadId: String,
        priority: ResponseFetchPriority,
        source: String,
        block: suspend () -> T,
    ): T {
        // computeIfAbsent is atomic on ConcurrentHashMap, so concurrent first callers for a thread
        // share one queue.
        val queue = responseFetchQueues.computeIfAbsent(threadId) { ResponseFetchQueue() }
        if (debugEventSink.isEnabled()) {
            debugEventSink.record(
                "thread_detail_fetch_gate_enqueue",
                mapOf("threadId" to threadId, "priority" to priority.name, "source" to source),
            )
        }
        // The start and finish events are recorded inside the queue slot. finally records the
        // finish event even when the block throws or is cancelled.
        return queue.run(priority) {
            if (debugEventSink.isEnabled()) {
                debugEventSink.record(
                    "thread_detail_fetch_gate_start",
                    mapOf("threadId" to threadId, "priority" to priority.name, "source" to source),
                )
            }
            try {
                block()
            } finally {
                if (debugEventSink.isEnabled()) {
                    debugEventSink.record(
                        "thread_detail_fetch_gate_finish",
                        mapOf("threadId" to threadId, "priority" to priority.name, "source" to source),
                    )
                }
            }
        }
    }

    fun observeThreads(boardRouteKey: Long, page: Int): Flow<List<ThreadRow>> {
        return database.threadDao().observeThreadsByRoute(boardRouteKey, page)
    }

    // When a redirect has been recorded for threadId, the reader receives the migrated identity;
    // otherwise it receives the ids it passed in. distinctUntilChanged uses data-class equality,
    // so redirects added for other threads do not re-emit.
    fun observeReaderThreadIdentity(threadId: String?, threadRouteKey: Long?): Flow<ReaderThreadIdentity> {
        return readerIdentityRedirects
            .map { redirects -> redirects.get(threadId) ?: ReaderThreadIdentity(threadId, threadRouteKey) }
            .distinctUntilChanged()
    }

    // Equal ids need no redirect. The update drops any entry keyed by storedId, so the stored id
    // never points elsewhere. Entries that pointed at requestedId are repointed to the new
    // identity, and requestedId itself is then mapped. Example: with A→B already stored,
    // publishing B→C yields A→C and B→C, so chains never form.
    internal suspend fun publishReaderIdentity(requestedId: String, storedId: String) {
        if (requestedId == storedId) {
            return
        }
        val dao = database.threadDao()
        // The route key is looked up for the stored id and may be null, in which case the identity
        // carries a null route key.
        val routeKey = dao.getPreferredThreadRouteKey(storedId)
        val identity = ReaderThreadIdentity(storedId, routeKey)
        readerIdentityRedirects.update { redirects ->
            redirects
                .filterKeys { it != storedId }
                .mapValues { entry ->
                    if (entry.value.threadId == requestedId) {
                        identity
                    } else {
                        entry.value
                    }
                } + (requestedId to identity)
        }
    }

    fun observeResponses(threadId: String): Flow<List<ResponseRow>> {
        return database.threadDao().observeResponses(threadId)
    }

    fun observeResponseCount(threadId: String): Flow<Int> {
        return database.threadDao().observeResponseCount(threadId)
    }

    fun observeAnchors(threadId: String): Flow<List<ResponseAnchorRow>> {
        return database.threadDao().observeAnchors(threadId)
    }

    fun observeThreadMeta(threadId: String): Flow<ThreadMetaRow?> {
        return database.threadDao().observeThreadMeta(threadId)
    }

    fun observeThreadState(threadId: String): Flow<FavoriteThreadStateEntity?> {
        return database.favoriteDao().observeThreadState(threadId)
    }

    fun observeFavoriteThreads(): Flow<List<FavoriteThreadRow>> {
        return database.threadDao().observeFavoriteThreads()
    }

    // Runs only when debug recording is enabled. A fetch failure is recorded as an event instead
    // of being thrown, so the probe never affects the caller.
    suspend fun probeWriteUrlForDebug(
        threadId: String,
        url: String,
        probeUrl: String,
    ) {
        if (!debugEventSink.isEnabled()) return
        withContext(Dispatchers.IO) {
            debugEventSink.record(
                event = "open_browser_write",
                fields = mapOf(
                    "threadId" to threadId,
                    "url" to url,
                    "probeUrl" to probeUrl,
                ),
            )
            runCatching { fetcher.fetch(probeUrl) }
                .onSuccess { page ->
                    debugEventSink.record(
                        event = "open_browser_write_probe",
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
                        event = "open_browser_write_probe_exception",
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

    // Returns the first history page, at offset 0.
    fun observeHistoryThreads(): Flow<List<HistoryThreadRow>> =
        database.threadDao().observeHistoryThreads(HISTORY_PAGE_SIZE, 0)

    // Pages below 1 are treated as page 1. Example: page 3 gives offset (3 - 1) × 100 = 200.
    fun observeHistoryThreads(page: Int): Flow<List<HistoryThreadRow>> {
        val safePage = page.coerceAtLeast(1)
        return database.threadDao().observeHistoryThreads(
            limit = HISTORY_PAGE_SIZE,
            offset = (safePage - 1) * HISTORY_PAGE_SIZE,
        )
    }

    fun observeHistoryPageInfo(): Flow<HistoryPageRow?> =
        database.threadDao().observeHistoryPageInfo()

    suspend fun deleteHistoryThreads(
        threadIds: List<String>,
        deleteCache: Boolean = false,
    ) {
        // Ids are trimmed, blanks removed and duplicates collapsed. Example: [" a ", "a", ""]
        // becomes ["a"]. An empty result skips the delete entirely.
        withContext(Dispatchers.IO) {
            val normalizedThreadIds = threadIds
                .map { it.trim() }
                .filter { it.isNotEmpty() }
                .distinct()
            if (normalizedThreadIds.isEmpty()) return@withContext

            runDeleteHistoryThreads(normalizedThreadIds, deleteCache)
        }
    }

    // Waits for queued reader-position saves first, then brings NG flags up to the current
    // version, and only then reads. The read happens inside one transaction, so responses, anchors
    // and counts come from the same database state.
    suspend fun getCachedThreadSnapshot(threadId: String): CachedThreadSnapshot {
        return withContext(Dispatchers.IO) {
            awaitReaderPositionWrites()
            ensureNgEvaluated(threadId)
            database.withTransaction {
                GetCachedThreadSnapshotAction(this@ThreadRepository, threadId)()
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
        // The thread id is part of the key, so the same page key for two threads does not collide.
        val key = "$threadId:$dedupeKey"
        // putIfAbsent claims the key atomically. A non-null return means the same fetch is already
        // running, so the caller gets skipped() right away instead of waiting for it.
        if (responsePageFetchKeys.putIfAbsent(key, Unit) != null) {
            if (debugEventSink.isEnabled()) {
                debugEventSink.record(
                    event = "thread_detail_fetch_gate_dedupe_skip",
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
            // The key is released in finally, so a failed or cancelled fetch does not block later
            // requests for the same page.
            responsePageFetchKeys.remove(key)
        }
    }

    // A missing thread or a stored version equal to the current NG version needs no work. When
    // there are no active keywords and duplicate NG is off, all flags are cleared and the version
    // is still recorded, so later calls skip until the version changes.
    suspend fun ensureNgEvaluated(threadId: String) = withContext(Dispatchers.IO) {
        val thread = database.threadDao().getThread(threadId) ?: return@withContext
        val desiredVersion = currentNgVersion()
        if (thread.ngEvaluatedVersion == desiredVersion) return@withContext

        val hasActiveKeywords = database.ngWordDao().countActiveKeywords() > 0
        val duplicateEnabled = duplicateResponseNgEnabledProvider()
        if (!hasActiveKeywords && !duplicateEnabled) {
            database.threadDao().clearNgHiddenForThread(threadId)
            database.threadDao().updateThreadNgEvaluatedVersion(threadId, desiredVersion)
            return@withContext
        }

        evaluateThreadNg(
            threadId = threadId,
            version = desiredVersion,
            applyKeywordNg = hasActiveKeywords,
            applyDuplicateNg = duplicateEnabled
        )
    }

    // Returns false when the thread or its total is unknown. Example: a total of 120 with 100
    // stored responses returns true.
    suspend fun hasUnloadedResponses(threadId: String): Boolean = withContext(Dispatchers.IO) {
        val thread = database.threadDao().getThread(threadId) ?: return@withContext false
        val totalResponses = thread.totalResponses ?: return@withContext false
        database.threadDao().countResponses(threadId) < totalResponses
    }

    suspend fun searchThreads(boardRouteKey: Long, query: String, page: Int = 1): List<ThreadRow> =
        withContext(Dispatchers.IO) {
            searchThreadsBody(query, boardRouteKey, page)
        }

    suspend fun refreshFavoriteThreads(
        groupKey: Long? = null,
        onProgress: (suspend (FavoriteRefreshProgress) -> Unit)? = null,
        onBoardRefreshing: (suspend (boardId: String) -> Unit)? = null
    ): FavoriteRefreshResult = withContext(Dispatchers.IO) {
        refreshFavoriteThreadsBody(groupKey, onProgress, onBoardRefreshing)
    }

    suspend fun pruneOldNonFavoriteResponses(now: Long = System.currentTimeMillis()): Int = withContext(Dispatchers.IO) {
        runPruneOldNonFavoriteResponses(now)
    }

    // Records the open time as the current wall-clock time. The route key may be null and is
    // passed through unchanged to the upsert.
    suspend fun markThreadOpened(threadId: String, threadRouteKey: Long? = null): Unit = withContext(Dispatchers.IO) {
        val history = ThreadHistoryEntity(
            threadId = threadId,
            lastOpenedAt = System.currentTimeMillis()
        )
        database.favoriteDao().upsertThreadHistory(history, threadRouteKey)
    }

    // Turns a board failure into an outcome that carries a message, so one failing board does not
    // stop a multi-board refresh. Cancellation is rethrown so that the whole refresh still stops.
    // The board id falls back to the route key as text, and the board name falls back to the board
    // id.
    internal suspend fun refreshFavoriteBoardCatching(
        boardRouteKey: Long,
        now: Long,
    ): FavoriteBoardRefreshOutcome {
        val runtimeRoute = database.catalogDao().getRuntimeBoardRoute(boardRouteKey)
        val boardId = runtimeRoute?.boardId ?: boardRouteKey.toString()
        val boardName = runtimeRoute?.boardName ?: boardId
        return try {
            FavoriteBoardRefreshOutcome(
                boardId = boardId,
                boardName = boardName,
                inserted = refreshFavoriteBoard(boardRouteKey, now),
                failureMessage = null,
            )
        } catch (error: CancellationException) {
            throw error
        } catch (error: Throwable) {
            FavoriteBoardRefreshOutcome(
                boardId = boardId,
                boardName = boardName,
                inserted = 0,
                failureMessage = error.toFavoriteRefreshFailureMessage(),
            )
        }
    }

    suspend fun getSiblingThreadRouteKey(sourceThreadRouteKey: Long, targetThreadId: String): Long? = withContext(Dispatchers.IO) {
        database.threadDao().getSiblingThreadRouteKey(sourceThreadRouteKey, targetThreadId)
    }

    suspend fun getPreferredThreadRouteKey(threadId: String): Long? = withContext(Dispatchers.IO) {
        database.threadDao().getPreferredThreadRouteKey(threadId)
    }

    suspend fun syncThreadList(
        boardRouteKey: Long,
        pageRange: PageRange = fetchPolicy.initialPageRange,
        onPageSaved: (suspend (page: Int, threadCount: Int) -> Unit)? = null,
    ): Int = withContext(Dispatchers.IO) {
        // getOrPut on a ConcurrentMap stores through putIfAbsent, so concurrent callers for one
        // route end up locking the same Mutex.
        threadListGates.getOrPut(boardRouteKey) { Mutex() }.withLock {
        // An unknown board route syncs nothing and returns 0.
        val v2Board = database.catalogDao().getRuntimeBoardRoute(boardRouteKey) ?: return@withLock 0
        val board = v2Board.toLegacyBoardEntity()
        val fetchTime = System.currentTimeMillis()
        // Insertion-ordered ids saved from earlier pages. Its final size is the return value,
        // counting each distinct thread once across all pages.
        val seen = LinkedHashSet<String>()
        var latestUpdatedAtMillis: Long? = null
        for (page in pageRange.pages()) {
            // Collects ids whose stored board differs from the incoming one.
            // fetchThreadListEntities fills it, and only these threads go through relocation.
            val pageSeen = LinkedHashSet<String>()
            val fetched = fetchThreadListEntities(
                board = board,
                boardId = v2Board.boardId,
                page = page,
                now = fetchTime,
                boardMoveCandidates = pageSeen,
            )
            // Duplicates within one page are dropped, keeping the first occurrence.
            val entities = fetched.distinctBy(ThreadEntity::threadId)
            // Threads already saved from an earlier page are skipped.
            val pageEntities = entities.filterNot { seen.contains(it.threadId) }
                .sortedBy { it.threadId }
            val pageIds = pageEntities.map(ThreadEntity::threadId)
            // Relocation is prepared outside the transaction. Only page threads flagged in
            // pageSeen are passed in.
            val preparedEntities = boardRelocation.prepare(
                threads = pageEntities.filter { pageSeen.contains(it.threadId) },
            )
            // Each page commits in its own transaction, so pages saved before a later page fails
            // stay saved.
            database.withTransaction {
                applyThreadListSync(
                    moves = preparedEntities,
                    ids = pageIds,
                    boardRouteKey = boardRouteKey,
                    page = page,
                    threads = pageEntities,
                )
            }
            seen.addAll(pageIds)
            // The newest parseable update time is taken from every fetched row, including rows
            // skipped as already seen. Rows whose raw time does not parse are ignored.
            fetched.mapNotNull { parseThreadUpdatedAtMillis(it.lastUpdatedAtRaw) }
                .maxOrNull()
                ?.let { updatedAt ->
                    latestUpdatedAtMillis = maxOf(latestUpdatedAtMillis ?: Long.MIN_VALUE, updatedAt)
                }
            // Reports the number of newly saved ids on this page, which is 0 when every thread was
            // seen on an earlier page.
            onPageSaved?.invoke(page, pageIds.size)
        }
        // The board's favorite-refresh time is written only if at least one update time parsed.
        // Otherwise the stored value is left as it was.
        latestUpdatedAtMillis?.let { updatedAt ->
            database.withTransaction {
                updateBoardFavoriteRefreshedAt(
                    route = v2Board,
                    boardRouteKey = boardRouteKey,
                    observedAt = updatedAt,
                )
            }
        }
        seen.size
        }
    }

    suspend fun hasThreadsForPage(boardRouteKey: Long, page: Int): Boolean = withContext(Dispatchers.IO) {
        database.threadDao().countThreadsByRoute(boardRouteKey, page) > 0
    }

    // A page with no recorded fetch, or one fetched 30 minutes or more ago, needs refreshing.
    suspend fun shouldRefreshThreadListPage(
        boardRouteKey: Long,
        page: Int,
        now: Long = System.currentTimeMillis(),
    ): Boolean = withContext(Dispatchers.IO) {
        val lastFetchedAt = database.threadDao().getThreadListLastFetchedAtByRoute(boardRouteKey, page)
        // Example: fetched at 1,000,000 with now at 2,800,000 gives a difference of 1,800,000,
        // which is not below the limit, so the page is refreshed.
        if (lastFetchedAt == null) true else (now - lastFetchedAt) >= 1_800_000L
    }

    suspend fun ensureThreadFromUrl(
        threadId: String,
        boardId: String,
        title: String,
        sourceUrl: String,
    ): Long = withContext(Dispatchers.IO) {
        EnsureThreadFromUrlAction(sourceUrl, threadId, boardId, this@ThreadRepository, title)()
    }

    // Reloads the reader's response pages for a thread and reports each freshly saved page.
    // Returns the number of inserted responses.
    suspend fun refreshReaderResponses(
        threadId: String,
        latestFirst: Boolean,
        visibleResponseNos: List<Int>,
        onFreshPageSaved: (suspend (Int, Int) -> Unit)?
    ): Int {
        // True only when the thread was rejected earlier and its deadline has passed. While the
        // deadline is pending, this call throws before any fetch is made.
        val accessProbe = beginReaderAccessProbe(threadId)
        try {
            val result = withContext(Dispatchers.IO) {
                val thread = database.threadDao().getThread(threadId) ?: return@withContext 0
                val responseNumbers = database.threadDao().getResponseNumbersSnapshot(threadId)
                // The stored total and the highest stored number can disagree, so the larger one
                // is used. Example: a stored total of 120 with responses up to 130 gives 130.
                val knownTotal = max(thread.totalResponses ?: 0, responseNumbers.maxOrNull() ?: 0)
                // Nothing cached and no visible response in the first 1000: load the initial window.
                val initialLoad = responseNumbers.isEmpty() && visibleResponseNos.none { it in 1..1000 }
                val pages = if (initialLoad) {
                    readerInitialWindowPages(knownTotal, latestFirst)
                } else {
                    readerRefreshPages(knownTotal, responseNumbers.toSet(), visibleResponseNos, latestFirst)
                }
                // The first planned page is the head page. It is fetched with force set to true at
                // Latest priority, and its result decides the refreshed total.
                val headPage = pages.first()
                recordResponseFetchPlan(
                    threadId,
                    "reader_refresh",
                    thread.sourceUrl,
                    "head",
                    headPage,
                    pages.size,
                    responseFetchSnapshot(thread.totalResponses, responseNumbers)
                )
                val headResult = fetchReaderPage(
                    threadId,
                    headPage,
                    ResponseFetchPriority.Latest,
                    true,
                    "reader_refresh",
                    accessProbe = accessProbe
                )
                // The head fetch may have migrated the thread to a canonical id, so the total is
                // re-read under the returned id. If nothing is stored, knownTotal is used.
                val refreshedTotal = database.threadDao().getThread(headResult.threadId)?.totalResponses ?: knownTotal
                // On an initial load the head page is reported as soon as it is saved, before the
                // rest of the window is fetched.
                if (initialLoad) {
                    onFreshPageSaved?.invoke(headPage, refreshedTotal)
                }
                val latestPage = readerPage(max(knownTotal, refreshedTotal))
                // Follows any id migration, so later pages are fetched and stored under the id the
                // last fetch returned.
                var currentThreadId = headResult.threadId
                var inserted = headResult.inserted

                if (initialLoad) {
                    // The initial window is planned again with the refreshed total, and the head
                    // page fetched above is skipped.
                    for (page in readerInitialWindowPages(max(knownTotal, refreshedTotal), latestFirst)) {
                        if (page == headPage) continue
                        val pageResult = fetchReaderPage(
                            currentThreadId,
                            page,
                            ResponseFetchPriority.Latest,
                            source = "reader_refresh",
                            accessProbe = accessProbe
                        )
                        currentThreadId = pageResult.threadId
                        inserted += pageResult.inserted
                        // Each page callback receives the total read after that page was saved, so
                        // a total that grows during the load is reflected.
                        if (onFreshPageSaved != null) {
                            val pageTotal = database.threadDao().getThread(currentThreadId)?.totalResponses ?: refreshedTotal
                            onFreshPageSaved(page, pageTotal)
                        }
                    }
                    return@withContext inserted
                }

                // On a plain refresh the latest page is fetched with force set to true, unless it
                // is the head page fetched above.
                if (latestPage != headPage) {
                    val latestResult = fetchReaderPage(
                        currentThreadId,
                        latestPage,
                        ResponseFetchPriority.Latest,
                        true,
                        "reader_refresh",
                        accessProbe = accessProbe
                    )
                    currentThreadId = latestResult.threadId
                    inserted += latestResult.inserted
                }
                // Adjacent pages are fetched without force, and the latest page, fetched above, is
                // skipped.
                for (page in readerAdjacentPages(headPage, max(knownTotal, refreshedTotal))) {
                    if (page == latestPage) continue
                    val pageResult = fetchReaderPage(
                        currentThreadId,
                        page,
                        ResponseFetchPriority.Latest,
                        source = "reader_refresh",
                        accessProbe = accessProbe
                    )
                    currentThreadId = pageResult.threadId
                    inserted += pageResult.inserted
                }
                inserted
            }
            // Only a successful probe clears the deadline. If the block throws, including a fresh
            // rejection that sets a new deadline, the deadline stays.
            if (accessProbe) {
                readerAccessRetryAtMillis.remove(threadId)
            }
            return result
        } finally {
            // The probe slot is always released, so a later call can probe again once the deadline
            // passes.
            if (accessProbe) {
                readerAccessProbeThreads.remove(threadId)
            }
        }
    }

    /**
     * 前後スレ情報が自分自身を指す場合、または 1000 レス到達で次スレが未設定の場合に、
     * 先頭ページを強制取得して関連情報を補う。
     */
    suspend fun supplementReaderRelations(threadId: String) {
        // Runs at Background priority, so this fetch waits behind any queued Latest and OnAppear
        // fetches for the thread. force is set so the head page is fetched again even if its
        // responses are already stored.
        withContext(Dispatchers.IO) {
            val thread = database.threadDao().getThread(threadId) ?: return@withContext
            val totalResponses = thread.totalResponses ?: 0
            if (thread.previousThreadId == threadId || thread.nextThreadId == threadId ||
                (totalResponses >= 1_000 && thread.nextThreadId == null)
            ) {
                fetchReaderPage(
                    threadId = threadId,
                    pageNo = 1,
                    priority = ResponseFetchPriority.Background,
                    force = true,
                    source = "reader_relations"
                )
            }
        }
    }

    /**
     * 指定した先頭ページを OnAppear 優先度で取得し、挿入件数を返す。
     */
    suspend fun fetchNextHeadPage(threadId: String, nextPage: Int): Int {
        // OnAppear fetches are deduplicated per head page. A request for a page that is already
        // being fetched returns 0 inserted at once.
        val result = fetchReaderPage(
            threadId = threadId,
            pageNo = nextPage,
            priority = ResponseFetchPriority.OnAppear,
            source = "reader_visible_page"
        )
        return result.inserted
    }

    /**
     * 最新ページ基準の論理ページ page を先頭ページ番号へ変換し、fetchNextHeadPage で取得する。
     */
    suspend fun fetchOlderLatestPage(threadId: String, page: Int): Int = withContext(Dispatchers.IO) {
        // An unknown total is treated as 1. Example: a total of 120 spans 3 head pages, so latest
        // page 1 maps to head page 3, page 2 to head page 2, and page 5 is coerced to head page 1.
        val thread = database.threadDao().getThread(threadId)
        val knownTotal = thread?.totalResponses ?: 0
        val targetHeadPage = latestLogicalPageToHeadPage(knownTotal.coerceAtLeast(1), page)
        fetchNextHeadPage(threadId, targetHeadPage)
    }

    /**
     * 未取得ページを最大 20 回まで 1 ページずつ取得する。挿入があればその件数を返し、
     * 取得後も同じページが未取得のままなら 0 を返す。
     */
    suspend fun supplementReaderResponses(threadId: String, latestFirst: Boolean = false): Int = withContext(Dispatchers.IO) {
        // Caps the loop at 20 rounds. Each round fetches only the first missing page.
        var guard = 0
        while (guard < 20) {
            val thread = database.threadDao().getThread(threadId) ?: return@withContext 0
            val existingNos = database.threadDao().getResponseNumbersSnapshot(threadId)
            val lastFetched = (thread.totalResponses ?: 0)
            val targetPage = readerMissingPages(
                lastFetched,
                existingNos.toSet(),
                latestFirst
            ).firstOrNull() ?: return@withContext 0
            val result = fetchReaderPage(
                threadId = threadId,
                pageNo = targetPage,
                priority = ResponseFetchPriority.Background,
                force = false,
                source = "reader_supplement"
            )
            val inserted = result.inserted
            // Returns on the first round that inserts anything, so one call adds at most one page
            // of responses.
            if (inserted > 0) return@withContext inserted
            val afterExisting = database.threadDao().getResponseNumbersSnapshot(threadId).toSet()
            val stillMissing = readerMissingPages(lastFetched, afterExisting, latestFirst)
            // If the target page is still missing after a fetch that inserted nothing, more rounds
            // would only repeat it, so the loop stops with 0.
            if (targetPage in stillMissing) return@withContext 0
            // Otherwise the page was filled without new inserts, for example by another fetch, and
            // the loop moves on to the next missing page.
            guard++
        }
        0
    }

    suspend fun fetchResponsePage(threadId: String, responseNo: Int): Int {
        // Numbers outside 1..1000 fetch nothing and return 0.
        if (responseNo !in 1..1000) return 0
        val pageNo = readerPage(responseNo)
        val result = fetchReaderPage(
            threadId = threadId,
            pageNo = pageNo,
            priority = ResponseFetchPriority.OnAppear,
            source = "reader_response",
            responseNo = responseNo
        )
        return result.inserted
    }

    private suspend fun runReaderPageFetch(
        threadId: String,
        pageNo: Int,
        priority: ResponseFetchPriority,
        source: String,
        block: suspend () -> ReaderPageResult
    ): ReaderPageResult {
        // Latest and Background fetches always run in queue order. Only OnAppear fetches can be
        // skipped as duplicates.
        if (priority != ResponseFetchPriority.OnAppear) {
            return runThreadResponseFetch(threadId, priority, source, block)
        }
        // The dedupe key is the page number, so OnAppear requests for two responses on the same
        // page share one fetch. The skipped result keeps the requested id and reports 0 inserted.
        return runDedupedThreadResponseFetch(
            threadId = threadId,
            priority = priority,
            source = source,
            dedupeKey = "head_page:$pageNo",
            skipped = { ReaderPageResult(threadId) },
            block = block
        )
    }

    private suspend fun fetchReaderPage(
        threadId: String,
        pageNo: Int,
        priority: ResponseFetchPriority,
        force: Boolean = false,
        source: String,
        responseNo: Int? = null,
        minimumIntervalMillis: Long = pageFetchDelayMillis,
        accessProbe: Boolean = false
    ): ReaderPageResult {
        // The whole page fetch runs inside the thread's queue slot on the IO dispatcher.
        // minimumIntervalMillis defaults to 250 ms and is passed through unchanged.
        return runReaderPageFetch(threadId, pageNo, priority, source) {
            withContext(Dispatchers.IO) {
                ThreadRepositoryFetchReaderPage(
                    repository = this@ThreadRepository,
                    threadId = threadId,
                    allowAccessProbe = accessProbe,
                    pageNo = pageNo,
                    force = force,
                    targetResponseNo = responseNo,
                    source = source,
                    minimumIntervalMillis = minimumIntervalMillis
                ).run()
            }
        }
    }

    // Appends "deleted" placeholders for every response number missing from the expected range.
    internal suspend fun fillDeletedResponsePlaceholders(
        threadId: String,
        pageNo: Int,
        url: String,
        extracted: List<ExtractedResponse>,
        source: String,
        expectedStartNo: Int? = null,
        expectedEndNo: Int? = null
    ): List<ExtractedResponse> {
        // Needs at least two distinct numbers, or both expected bounds. Example: extracted 51, 52
        // and 55 with bounds 51..60 add placeholders 53, 54 and 56–60. Without bounds the range
        // 51..55 adds only 53 and 54. Placeholders are marked deleted, carry this page number and
        // are appended unsorted after the extracted rows.
        val nos = extracted.map { it.responseNo }.distinct().sorted()
        if (nos.isEmpty() || (nos.size < 2 && (expectedStartNo == null || expectedEndNo == null))) return extracted
        val start = expectedStartNo ?: nos.first()
        val end = expectedEndNo ?: nos.last()
        // An inverted range leaves the list unchanged.
        if (end < start) return extracted
        val known = nos.toSet()
        val missing = (start..end).filter { it !in known }
        if (missing.isEmpty()) return extracted
        recordPageMissingResponsePlaceholders(threadId, pageNo, url, source, nos, missing)
        return extracted + missing.map {
            ExtractedResponse(
                threadId = threadId,
                responseNo = it,
                author = null,
                postedAtRaw = null,
                bodyRaw = "この投稿は削除されました",
                isDeleted = true,
                sourcePage = pageNo
            )
        }
    }

    private suspend fun responseFetchSnapshot(threadId: String): ResponseFetchSnapshot {
        val thread = database.threadDao().getThread(threadId)
        val loadedNos = database.threadDao().getResponseNumbersSnapshot(threadId)
        return responseFetchSnapshot(thread?.totalResponses, loadedNos)
    }

    // The total falls back to the highest loaded number, then to 0. Example: a null total with
    // loaded numbers [3, 7] gives knownTotal 7, minimum 3 and head run 0.
    internal fun responseFetchSnapshot(knownTotal: Int?, loadedNos: List<Int>): ResponseFetchSnapshot {
        val total = knownTotal ?: loadedNos.maxOrNull() ?: 0
        return ResponseFetchSnapshot(
            knownTotal = total,
            loadedCount = loadedNos.size,
            minLoadedNo = loadedNos.minOrNull(),
            maxLoadedNo = loadedNos.maxOrNull(),
            contiguousHeadLast = loadedNos.contiguousHeadLast(),
            contiguousTailFirst = loadedNos.contiguousTailFirst()
        )
    }

    internal suspend fun migrateThreadIdIfChanged(requestedThreadId: String, page: HtmlPage, document: Document): String {
        // The canonical id comes from the document, then from the final URL. If neither yields an
        // id, the requested id stands.
        val canonicalId = ParserHtmlSupport.extractCanonicalThreadId(page.url, document)
            ?: ParserHtmlSupport.extractThreadId(page.url)
            ?: return requestedThreadId
        // Even without an id change, the reader-side page can show a board move, which is applied
        // in its own transaction.
        if (canonicalId == requestedThreadId) {
            boardRelocation.prepareFromReader(requestedThreadId, page)?.let { move ->
                database.withTransaction {
                    boardRelocation.apply(listOf(move))
                }
            }
            return requestedThreadId
        }
        // A changed id moves all records to the canonical id. Callers must use the returned id for
        // later fetches and writes.
        val canonicalMove = boardRelocation.prepareCanonical(requestedThreadId, canonicalId, page)
        migrateThreadRecords(
            canonicalMove = canonicalMove,
            oldThreadId = requestedThreadId,
            newThreadId = canonicalId,
            canonicalUrl = ParserHtmlSupport.normalizeThreadUrl(page.url),
            requestedUrl = page.requestedUrl,
            effectiveUrl = page.url
        )
        return canonicalId
    }

    private suspend fun migrateThreadRecords(
        canonicalMove: VerifiedBoardMove?,
        oldThreadId: String,
        newThreadId: String,
        canonicalUrl: String,
        requestedUrl: String,
        effectiveUrl: String
    ) {
        if (oldThreadId == newThreadId) return
        // Queued position and mark writes for the old id must finish before the move, or they
        // could land after the records have left it. The redirect is published only after the
        // transaction commits.
        awaitReaderPositionWrites()
        awaitResponseMarkWrites()
        database.withTransaction {
            migrateThreadRecordsBody(canonicalMove, oldThreadId, newThreadId, canonicalUrl, requestedUrl, effectiveUrl)
        }
        publishReaderIdentity(oldThreadId, newThreadId)
    }

    internal fun mergeThreadEntities(
        oldThread: ThreadEntity,
        newThread: ThreadEntity?,
        newThreadId: String,
        canonicalUrl: String,
        now: Long
    ): ThreadEntity {
        // Without a stored row for the new id, the old row renamed to the new id becomes the base.
        val base = newThread ?: oldThread.copy(threadId = newThreadId)
        // Keeps the earliest favorite time of the two rows. It is null only when neither row is a
        // favorite with a time.
        val earliestFavoriteAt = listOfNotNull(oldThread.favoriteAddedAt, newThread?.favoriteAddedAt).minOrNull()
        // A real title beats a placeholder, and the new row's title wins when both are real or
        // both are placeholders.
        val title = when {
            newThread == null -> oldThread.title
            !newThread.title.isThreadTitlePlaceholder() -> newThread.title
            !oldThread.title.isThreadTitlePlaceholder() -> oldThread.title
            else -> newThread.title
        }
        return base.copy(
            boardId = newThread?.boardId ?: oldThread.boardId,
            title = title,
            sourceUrl = canonicalUrl,
            threadListPage = newThread?.threadListPage ?: oldThread.threadListPage,
            threadListOrder = newThread?.threadListOrder ?: oldThread.threadListOrder,
            createdAtRaw = newThread?.createdAtRaw ?: oldThread.createdAtRaw,
            lastUpdatedAtRaw = newThread?.lastUpdatedAtRaw ?: oldThread.lastUpdatedAtRaw,
            lastResponseNo = maxNullable(newThread?.lastResponseNo, oldThread.lastResponseNo),
            totalResponses = maxNullable(newThread?.totalResponses, oldThread.totalResponses),
            viewCount = maxNullable(newThread?.viewCount, oldThread.viewCount),
            lastFetchedAt = maxOfNullable(maxNullable(newThread?.lastFetchedAt, oldThread.lastFetchedAt), now),
            lastUpdatedAt = maxNullable(newThread?.lastUpdatedAt, oldThread.lastUpdatedAt),
            previousThreadId = (newThread?.previousThreadId ?: oldThread.previousThreadId)
                .takeIf { it != null && it != oldThread.threadId && it != newThreadId },
            previousThreadTitle = newThread?.previousThreadTitle ?: oldThread.previousThreadTitle,
            previousThreadUrl = newThread?.previousThreadUrl ?: oldThread.previousThreadUrl,
            nextThreadId = (newThread?.nextThreadId ?: oldThread.nextThreadId)
                .takeIf { it != null && it != oldThread.threadId && it != newThreadId },
            nextThreadTitle = newThread?.nextThreadTitle ?: oldThread.nextThreadTitle,
            nextThreadUrl = newThread?.nextThreadUrl ?: oldThread.nextThreadUrl,
            seriesKey = newThread?.seriesKey ?: oldThread.seriesKey,
            isFavorite = oldThread.isFavorite || newThread?.isFavorite == true,
            favoriteAddedAt = earliestFavoriteAt,
            storageTier = if (oldThread.storageTier == "active" || newThread?.storageTier == "active") "active" else base.storageTier,
            ngEvaluatedVersion = minOf(oldThread.ngEvaluatedVersion, newThread?.ngEvaluatedVersion ?: oldThread.ngEvaluatedVersion)
        )
    }

    internal fun mergeResponseRows(
        oldRows: List<ResponseRow>,
        newRows: List<ResponseRow>,
        newThreadId: String
    ): List<ResponseEntity> {
        // New rows win, except where a deleted new row can be replaced by a live old one.
        val byNumber = linkedMapOf<Int, ResponseRow>()
        // Example: new #10 deleted with old #10 live keeps the old row; new #11 live with old #11
        // live keeps the new one; an old-only #12 is kept. The output is sorted by number and
        // re-keyed to newThreadId.
        newRows.forEach { byNumber[it.responseNo] = it }
        oldRows.forEach { old ->
            val current = byNumber[old.responseNo]
            if (current == null || (current.isDeleted && !old.isDeleted)) byNumber[old.responseNo] = old
        }
        return byNumber.values.sortedBy { it.responseNo }.map {
            ResponseEntity(
                threadId = newThreadId,
                responseNo = it.responseNo,
                author = it.author,
                postedAtRaw = it.postedAtRaw,
                bodyRaw = it.bodyRaw,
                bodyNormalized = it.bodyNormalized,
                isDeleted = it.isDeleted,
                sourcePage = it.sourcePage,
                hiddenByNg = it.hiddenByNgFlags
            )
        }
    }

    // distinctBy keeps the first occurrence, and new rows are listed first, so a new anchor
    // replaces an old one with the same source and target. Every anchor is re-keyed to
    // newThreadId.
    internal fun mergeAnchorRows(
        oldRows: List<ResponseAnchorRow>,
        newRows: List<ResponseAnchorRow>,
        newThreadId: String
    ): List<ResponseAnchorEntity> {
        // New anchors take precedence over old ones with the same source and target.
        return (newRows + oldRows)
            .distinctBy { it.sourceResponseNo to it.targetResponseNo }
            .map {
                ResponseAnchorEntity(
                    threadId = newThreadId,
                    sourceResponseNo = it.sourceResponseNo,
                    targetResponseNo = it.targetResponseNo,
                    anchorText = it.anchorText
                )
            }
    }

    internal fun mergeFavoriteThreadStates(
        oldState: FavoriteThreadStateEntity?,
        newState: FavoriteThreadStateEntity?,
        newThreadId: String,
        now: Long
    ): FavoriteThreadStateEntity? {
        // Returns null only when neither thread had state. Otherwise the read and known numbers
        // take the larger value from each side, with 0 for a missing side.
        if (oldState == null && newState == null) return null
        val lastReadResponseNo = maxOf(oldState?.lastReadResponseNo ?: 0, newState?.lastReadResponseNo ?: 0)
        val lastKnownResponseNo = maxOf(oldState?.lastKnownResponseNo ?: 0, newState?.lastKnownResponseNo ?: 0)
        // Example: old read 30 and known 50 with new read 40 and known 45 give read 40, known 50,
        // hasUnread true and unreadCount 10. updatedAt falls back to now.
        return FavoriteThreadStateEntity(
            threadId = newThreadId,
            lastReadResponseNo = lastReadResponseNo,
            lastKnownResponseNo = lastKnownResponseNo,
            hasUnread = lastKnownResponseNo > lastReadResponseNo,
            unreadCount = (lastKnownResponseNo - lastReadResponseNo).coerceAtLeast(0),
            updatedAt = maxNullable(oldState?.updatedAt, newState?.updatedAt) ?: now
        )
    }

    // Returns null only when both sides are null; otherwise it returns the larger non-null value.
    private fun maxNullable(left: Int?, right: Int?): Int? = listOfNotNull(left, right).maxOrNull()

    private fun maxNullable(left: Long?, right: Long?): Long? = listOfNotNull(left, right).maxOrNull()

    // A null left side loses to any right value, so the result is never below right.
    private fun maxOfNullable(left: Long?, right: Long): Long = maxOf(left ?: Long.MIN_VALUE, right)

    internal suspend fun fetchThreadPage(
        threadId: String,
        url: String,
        referer: String?
    ): HtmlPage {
        val page = fetcher.fetch(url, referer)
        val bodyClass = classifyDebugHtml(page.body)
        // A status of 699 is treated as a rejected thread read. It is recorded when debugging,
        // then rejectReaderAccess sets the retry deadline and throws, so no page is returned.
        if (page.statusCode == 699) {
            if (debugEventSink.isEnabled()) {
                debugEventSink.record(
                    "thread_detail_access_rejected_status",
                    mapOf(
                        "url" to url,
                        "referer" to referer,
                        "status" to page.statusCode,
                        "bodyClass" to bodyClass,
                        "title" to extractDebugTitle(page.body),
                        "bodyLength" to page.body.length,
                        "snippet" to debugSnippet(page.body)
                    )
                )
            }
            rejectReaderAccess(threadId)
        }
        // Only the body classes thr_res_669 and access_error count as blocked. Any other page is
        // returned as fetched.
        if (!bodyClass.isThreadAccessBlocked()) return page
        // For a blocked page the alternate URL and referer are only recorded as a debug event. The
        // original page is still returned, and it is also returned when no alternate URL can be
        // built.
        val alternateUrl = url.alternateThreadReadUrl() ?: return page
        // A referer without an alternate form is kept as it is.
        val alternateReferer = referer?.alternateThreadReadUrl() ?: referer
        if (debugEventSink.isEnabled()) {
            debugEventSink.record(
                "thread_detail_access_alternate_candidate",
                mapOf(
                    "url" to url,
                    "alternateUrl" to alternateUrl,
                    "referer" to referer,
                    "alternateReferer" to alternateReferer,
                    "status" to page.statusCode,
                    "bodyClass" to bodyClass,
                    "title" to extractDebugTitle(page.body)
                )
            )
        }
        return page
    }

    internal suspend fun recordEmptyResponseExtract(
        event: String,
        threadId: String,
        url: String,
        status: Int,
        body: String,
        pageNo: Int,
        resolvedPageNo: Int? = null,
        mode: String,
        source: String,
        referer: String?,
        startPage: Int,
        pageCount: Int,
    ) {
        if (!debugEventSink.isEnabled()) return
        // The snapshot is best effort. A failing lookup only leaves the snapshot fields out of the
        // event.
        val snapshot = runCatching { responseFetchSnapshot(threadId) }.getOrNull()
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

    internal suspend fun recordResponseExtractResult(
        threadId: String,
        source: String,
        mode: String,
        url: String,
        status: Int,
        body: String,
        pageNo: Int,
        resolvedPageNo: Int? = null,
        referer: String?,
        extracted: List<ExtractedResponse>,
    ) {
        if (!debugEventSink.isEnabled()) return
        // Only the first 20 sorted distinct numbers are listed, with a flag that shows when the
        // list was cut.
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
        if (!debugEventSink.isEnabled()) {
            return
        }
        // Up to 30 fetched numbers are listed, with a truncation flag that shows when more
        // existed.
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

    internal suspend fun recordResponseFetchAttempt(
        threadId: String,
        source: String,
        mode: String,
        url: String,
        referer: String?,
        pageNo: Int,
        resolvedPageNo: Int? = null,
        startPage: Int,
        pageCount: Int,
    ) {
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
        if (!debugEventSink.isEnabled()) return
        val snapshot = runCatching { responseFetchSnapshot(threadId) }.getOrNull()
        debugEventSink.record(
            event = "thread_detail_missing_response_out_of_page_range",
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
        if (!debugEventSink.isEnabled()) return
        val snapshot = runCatching { responseFetchSnapshot(threadId) }.getOrNull()
        debugEventSink.record(
            event = "thread_detail_page_missing_response_placeholders",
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

    internal suspend fun mergeFetchedResponses(
        threadId: String,
        fetched: List<ExtractedResponse>,
        source: String,
        mode: String,
        startPage: Int,
        pageCount: Int,
    ): Int {
        // An empty fetch is recorded with the reason no_fetched_responses and inserts nothing. It
        // returns before NG evaluation.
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
        val fetchedNumbers = fetched.map { it.responseNo }.distinct()
        // The before snapshot is read only when debugging, so a normal merge does no extra
        // queries.
        val beforeSnapshot = if (debugEventSink.isEnabled()) responseFetchSnapshot(threadId) else null
        // bodyNormalized is stored as the raw body, and hiddenByNg keeps its default until NG
        // evaluation runs after the merge.
        val responses = fetched.map {
            ResponseEntity(
                threadId = threadId,
                responseNo = it.responseNo,
                author = it.author,
                postedAtRaw = it.postedAtRaw,
                bodyRaw = it.bodyRaw,
                bodyNormalized = it.bodyRaw,
                isDeleted = it.isDeleted,
                sourcePage = it.sourcePage,
            )
        }
        // Anchors are parsed from every fetched body, including deleted placeholders, and upserted
        // together with the responses.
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
            val responseDao = database.threadDao()
            // Existing numbers are read in the same transaction before the upsert, so only numbers
            // new to the database count. Example: stored 1–50 and fetched 41–60 count 10, while
            // 41–50 are rewritten.
            val existing = responseDao.getResponseNumbersSnapshot(threadId).toSet()
            responseDao.upsertResponses(responses)
            responseDao.upsertResponseAnchors(anchors)
            fetchedNumbers.count { it !in existing }
        }
        val afterSnapshot = if (debugEventSink.isEnabled()) {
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
        // NG runs again after every non-empty merge, so new responses are flagged under the
        // current keywords and duplicate setting.
        evaluateThreadNgAfterFetch(threadId)
        return insertedCount
    }

    private suspend fun evaluateThreadNgAfterFetch(threadId: String) {
        val activeKeywordCount = database.ngWordDao().countActiveKeywords()
        val duplicateResponseNgEnabled = duplicateResponseNgEnabledProvider()
        // With no keywords and duplicate NG off, it returns without clearing flags or recording a
        // version, so a later ensureNgEvaluated call handles clearing.
        if (activeKeywordCount <= 0 && !duplicateResponseNgEnabled) return
        val version = currentNgVersion()
        evaluateThreadNg(
            threadId = threadId,
            version = version,
            applyKeywordNg = activeKeywordCount > 0,
            applyDuplicateNg = duplicateResponseNgEnabled,
        )
    }

    private suspend fun evaluateThreadNg(
        threadId: String,
        version: Long,
        applyKeywordNg: Boolean,
        applyDuplicateNg: Boolean,
    ) {
        val db = database
        val threadDao = db.threadDao()
        // All NG flags are cleared first, so a response that no longer matches loses its flag. The
        // keyword and duplicate passes then apply their own flag values, and the version is stored
        // last.
        threadDao.clearNgHiddenForThread(threadId)
        if (applyKeywordNg) {
            threadDao.applyNgHiddenForThread(threadId, 1)
        }
        if (applyDuplicateNg) {
            threadDao.applyDuplicateNgHiddenForThread(threadId, 2, 30, 3)
        }
        threadDao.updateThreadNgEvaluatedVersion(threadId, version)
    }

    private suspend fun currentNgVersion(): Long {
        val ngWordDao = database.ngWordDao()
        // Makes sure the settings row exists before the version is read. A missing version reads
        // as 0.
        ngWordDao.ensureSettings()
        return database.ngWordDao().getCurrentVersion() ?: 0L
    }

    /**
     * HTMLから前後スレを抽出し、関連スレと現在のスレの関連情報を保存する。
     */
    internal suspend fun mergeThreadRelations(threadId: String, document: Document) {
        // Relations are extracted against the thread's stored URL. A thread that is not stored is
        // ignored.
        val current = database.threadDao().getThread(threadId) ?: return
        val relation = threadRelationExtractor.extract(current.sourceUrl, document)
        // relationEntity throws when a related URL does not parse or names a different id, and
        // that exception aborts the merge before anything is written.
        val previous = relationEntity(threadId, relation.previousThreadId, relation.previousThreadTitle, relation.previousThreadUrl)
        val next = relationEntity(threadId, relation.nextThreadId, relation.nextThreadTitle, relation.nextThreadUrl)
        val related = listOfNotNull(previous, next)
        if (related.isEmpty()) return
        // Relocation is prepared outside the transaction and applied as the first step inside it.
        val relocations = boardRelocation.prepare(related)
        database.withTransaction {
            boardRelocation.apply(relocations)
            // The current thread is read again inside the transaction so that the update builds on
            // the latest row, and the transaction stops if the row is gone.
            val latest = database.threadDao().getThread(threadId) ?: return@withTransaction
            val now = System.currentTimeMillis()
            related.forEach { item ->
                val route = requireNotNull(BoardMoveEvidence.route(item.sourceUrl))
                // Each related thread's board route is ensured before its row is written, with a
                // board name built from the board id.
                database.catalogDao().ensureSearchBoardRoute(
                    route = route,
                    boardName = "板 ${route.boardId}",
                    timestamp = now,
                )
                val stored = database.threadDao().getThread(item.threadId)
                // Only newly created rows get lastFetchedAt here; existing related rows keep theirs.
                val upsert = if (stored == null) item.copy(lastFetchedAt = now) else {
                    // An existing related row keeps its own title unless that title is a
                    // placeholder, and takes the new URL in either case.
                    val title = stored.title.takeIf { !it.isThreadTitlePlaceholder() && it !in setOf("前スレ", "次スレ") }
                        ?: item.title
                    stored.copy(title = title, sourceUrl = item.sourceUrl)
                }
                database.threadDao().upsertThreads(listOf(upsert))
            }
            // Relation fields change only on the side that was extracted. A null extracted title
            // keeps the stored title, and the current thread's lastFetchedAt is set to now.
            database.threadDao().upsertThreads(
                listOf(
                    latest.copy(
                        previousThreadId = previous?.threadId ?: latest.previousThreadId,
                        previousThreadTitle = if (previous == null) latest.previousThreadTitle
                        else relation.previousThreadTitle ?: latest.previousThreadTitle,
                        previousThreadUrl = previous?.sourceUrl ?: latest.previousThreadUrl,
                        nextThreadId = next?.threadId ?: latest.nextThreadId,
                        nextThreadTitle = if (next == null) latest.nextThreadTitle
                        else relation.nextThreadTitle ?: latest.nextThreadTitle,
                        nextThreadUrl = next?.sourceUrl ?: latest.nextThreadUrl,
                        lastFetchedAt = now,
                    ),
                ),
            )
        }
    }

    /**
     * タイトルが暫定値のとき、HTMLから抽出したタイトルで更新する。
     */
    internal suspend fun updateThreadTitleFromHtmlIfNeeded(
        threadId: String,
        document: Document,
    ) {
        val current = database.threadDao().getThread(threadId) ?: return
        // A real stored title is never overwritten; only placeholder titles are replaced.
        if (!current.title.isThreadTitlePlaceholder()) return
        val parsedTitle = extractThreadTitleFromDocument(document) ?: return
        // Avoids replacing one placeholder with another while bumping lastFetchedAt.
        if (parsedTitle.isThreadTitlePlaceholder()) return
        database.threadDao().upsertThreads(
            threads = listOf(
                current.copy(
                    title = parsedTitle,
                    lastFetchedAt = System.currentTimeMillis(),
                ),
            ),
        )
    }

    /**
     * 関連スレ情報を Room 保存用 Entity へ変換する。関連スレがなければ null を返す。
     */
    private fun relationEntity(
        currentId: String,
        relatedId: String?,
        relatedTitle: String?,
        relatedUrl: String?,
    ): ThreadEntity? {
        // Returns null when there is no id, the id is the current thread, or there is no URL. It
        // throws when the URL does not parse or its thread id disagrees.
        if (relatedId == null || relatedId == currentId || relatedUrl == null) return null
        val route = requireNotNull(BoardMoveEvidence.route(relatedUrl)) { "前後スレのURLを確認できません。" }
        check(route.threadId == relatedId) { "前後スレのIDが一致しません。" }
        // "スレッド" is used when no title was extracted. isThreadTitlePlaceholder counts it as a
        // placeholder, so a later page can replace it.
        return ThreadEntity(
            threadId = relatedId,
            boardId = requireNotNull(route.boardId),
            title = relatedTitle ?: "スレッド",
            sourceUrl = route.threadReadUrl(),
        )
    }

    private fun extractThreadTitleFromDocument(document: org.jsoup.nodes.Document): String? {
        // Sources are tried in order: og:title, the first h1, the named header h1 (used only when
        // the first h1 is blank), then the page title cut at " - " or "｜". Whitespace runs
        // collapse to one space. Example: "Foo   bar - Site" becomes "Foo bar". Null means no
        // source had text.
        return listOf(
            document.selectFirst("meta[property=og:title]")?.attr("content"),
            document.selectFirst("h1")?.text(),
            document.selectFirst("#thr_top h1, dl.thr_top h1, .restitle_sticky h1")?.text(),
            document.title().substringBefore(" - ").substringBefore("｜").trim(),
        )
            .filterNotNull()
            .map { it.trim().replace(Regex("\\s+"), " ") }
            .firstOrNull { it.isNotBlank() }
    }

    // Blank titles and the three default titles used for unknown, previous and next threads count
    // as placeholders.
    private fun String.isThreadTitlePlaceholder(): Boolean {
        return isBlank() ||
            this == "スレッド" ||
            this == "前スレ" ||
            this == "次スレ"
    }

    suspend fun markThreadRead(threadId: String, lastReadResponseNo: Int): Unit = withContext(Dispatchers.IO) {
        val database = database
        val current = database.favoriteDao().getThreadState(threadId)
        // The known number never drops below the read number. Example: stored known 80 and read 60
        // give unreadCount 20. The read number itself is replaced as given, so it can go down.
        val latestSeen = maxOf(current?.lastKnownResponseNo ?: 0, lastReadResponseNo)
        database.favoriteDao().upsertThreadState(
            FavoriteThreadStateEntity(
                threadId = threadId,
                lastReadResponseNo = lastReadResponseNo,
                lastKnownResponseNo = latestSeen,
                hasUnread = latestSeen > lastReadResponseNo,
                unreadCount = (latestSeen - lastReadResponseNo).coerceAtLeast(0),
                updatedAt = System.currentTimeMillis(),
            ),
        )
    }

    suspend fun toggleThreadFavorite(threadId: String, threadRouteKey: Long? = null): ToggleFavoriteResult = withContext(Dispatchers.IO) {
        val database = database
        // A thread that is not stored reports Removed without writing anything.
        val current = database.threadDao().getThread(threadId) ?: return@withContext ToggleFavoriteResult.Removed
        val nextFavorite = !current.isFavorite
        try {
            database.threadDao().updateThreadFavoriteState(
                threadId = threadId,
                isFavorite = nextFavorite,
                favoriteAddedAt = if (nextFavorite) System.currentTimeMillis() else null,
                preferredThreadRouteKey = threadRouteKey,
            )
        } catch (error: IllegalStateException) {
            // Only the exact limit message, raised while adding, maps to LimitReached. Any other
            // error, or an error while removing, is rethrown.
            if (nextFavorite && error.message == "お気に入りグループの上限に達しています") {
                return@withContext ToggleFavoriteResult.LimitReached
            }
            throw error
        }
        if (nextFavorite) ToggleFavoriteResult.Added else ToggleFavoriteResult.Removed
    }

    private fun buildPageUrl(boardUrl: String, page: Int): String {
        val normalized = boardUrl.removeSuffix("/")
        return when {
            // Example: "a/p=2/tp=1" for page 5 becomes "a/p=5/tp=1/", and "a/tp=1" for page 3
            // becomes "a/p=3/tp=1/". A plain "a" stays "a/" for page 1 and becomes "a/p=2/tp=1/"
            // for page 2.
            normalized.contains("/p=") && normalized.contains("/tp=") -> normalized.replace(Regex("/p=\\d+/tp="), "/p=$page/tp=") + "/"
            normalized.contains("/tp=") -> if (page <= 1) normalized.ensureTrailingSlash() else normalized.replace("/tp=", "/p=$page/tp=") + "/"
            page <= 1 -> normalized.ensureTrailingSlash()
            else -> "$normalized/p=$page/tp=1/"
        }
    }

    internal fun buildThreadPageUrl(threadUrl: String, page: Int): String {
        val normalized = threadUrl.removeSuffix("/")
        return when {
            normalized.contains("/p=") && normalized.contains("/tp=") ->
                normalized.replace(Regex("/p=\\d+/tp="), "/p=$page/tp=") + "/"
            normalized.contains("/tp=") ->
                if (page <= 1) normalized.ensureTrailingSlash() else normalized.replace("/tp=", "/p=$page/tp=") + "/"
            else -> "$normalized/p=$page/tp=1/"
        }
    }

    // Responses are paged 50 per page.
    private fun latestLogicalPageToHeadPage(knownTotal: Int, latestPage: Int): Int {
        // Example: a total of 120 gives (119 / 50) + 1 = 3 pages; latest page 1 maps to head page
        // 3, and any page beyond the total is coerced to 1.
        val totalPages = ((knownTotal - 1) / 50) + 1
        return (totalPages - (latestPage - 1)).coerceAtLeast(1)
    }

    internal fun headPageStartResponse(page: Int): Int {
        // Example: page 3 starts at response 101, and page 0 is treated as page 1, starting at 1.
        return ((page.coerceAtLeast(1) - 1) * 50) + 1
    }

    internal fun headPageEndResponse(knownTotal: Int, page: Int): Int {
        // Example: page 3 with a total of 120 ends at min(150, 120) = 120. A total of 0 is treated
        // as 1.
        return (page.coerceAtLeast(1) * 50).coerceAtMost(knownTotal.coerceAtLeast(1))
    }

    private fun String.ensureTrailingSlash(): String {
        return if (endsWith("/")) this else "$this/"
    }

    internal fun String.isThreadAccessBlocked(): Boolean {
        return this == "thr_res_669" || this == "access_error"
    }

    private fun String.alternateThreadReadUrl(): String? {
        val url = this
        // Only thread-read URLs with a tp= segment have an alternate form. The /rw=1/ segment is
        // removed if present and appended otherwise. Example: "x/thr_res/y/tp=1/" becomes
        // "x/thr_res/y/tp=1/rw=1/".
        if (!url.contains("/thr_res/") || !url.contains("/tp=")) return null
        val candidate = if (url.contains("/rw=1/")) {
            url.replace("/rw=1/", "/")
        } else {
            url.removeSuffix("/") + "/rw=1/"
        }.takeUnless { it == url }
        return candidate
    }

    private fun List<Int>.contiguousHeadLast(): Int {
        // Length of the run that starts at 1. Example: [1, 2, 3, 5] gives 3, and [2, 3] or an
        // empty list gives 0.
        var expected = 1
        sorted().forEach { value ->
            if (value != expected) return expected - 1
            expected += 1
        }
        return expected - 1
    }

    private fun List<Int>.contiguousTailFirst(): Int {
        // Start of the run that ends at the maximum. Example: [1, 2, 4, 5] gives 4, [3] gives 3,
        // and an empty list gives 0.
        val sorted = sorted()
        val max = sorted.lastOrNull() ?: return 0
        var expected = max
        sorted.asReversed().forEach { value ->
            if (value != expected) return expected + 1
            expected -= 1
        }
        return expected + 1
    }

    internal fun List<Int>.hasLoadedResponseRange(start: Int, end: Int): Boolean {
        // An empty range counts as loaded. Example: [1, 2, 3] covers 1..3 but not 1..4.
        if (end < start) return true
        val loaded = toSet()
        for (responseNo in start..end) {
            if (responseNo !in loaded) return false
        }
        return true
    }

    internal fun parseSearchResultRows(url: String, boardId: String, html: String): List<ThreadRow> {
        val document = Jsoup.parse(html, url)
        // Picks h2.seottl_h2 titles whose parent link points at a thread-read URL with a tid=
        // query. The link's parent is the card that holds the count and time fields.
        return document.select("a[href*=thr_res][href*=tid=] > h2.seottl_h2")
            .mapIndexedNotNull { index, titleNode ->
                val anchor = titleNode.parent() ?: return@mapIndexedNotNull null
                val href = ParserHtmlSupport.normalizeUrl(url, anchor.attr("href"))
                val threadId = ParserHtmlSupport.extractThreadId(href) ?: return@mapIndexedNotNull null
                val card = anchor.parent()
                val replyCount = ParserHtmlSupport.parseCount(card?.selectFirst(".comment_count_area")?.text())
                val speed = ParserHtmlSupport.parseCount(card?.selectFirst(".chart_count_area")?.text())
                // The posted-ago or time text is tried first, then the updateTime text with its
                // label removed. The result is stored as lastUpdatedAtRaw.
                val createdAtRaw = card?.selectFirst(".thr-posted-ago, .time")?.text()?.trim()
                    ?: card?.selectFirst(".updateTime")?.text()?.toSearchUpdatedAtRaw()
                // The order index counts every matched title, including ones dropped for lack of a
                // thread id, so gaps can appear. distinctBy below keeps each thread's first card.
                ThreadRow(
                    threadId = threadId,
                    boardId = boardId,
                    title = titleNode.text().trim(),
                    sourceUrl = ParserHtmlSupport.normalizeThreadUrl(href),
                    threadListPage = null,
                    threadListOrder = index,
                    totalResponses = replyCount,
                    viewCount = speed,
                    lastUpdatedAtRaw = createdAtRaw,
                    null,
                    false,
                )
            }
            .distinctBy { it.threadId }
    }

    // Strips the update-time label in its full-width and ASCII colon forms. A blank remainder
    // becomes null.
    private fun String.toSearchUpdatedAtRaw(): String? {
        return this
            .trim()
            .removePrefix("更新時間：")
            .removePrefix("更新時間:")
            .trim()
            .takeIf { it.isNotBlank() }
    }

    private suspend fun refreshFavoriteBoard(boardRouteKey: Long, now: Long): Int {
        val row = database.catalogDao().getRuntimeBoardRoute(boardRouteKey)
        if (row == null) {
            debugEventSink.record(
                "favorite_refresh_board_missing",
                mapOf("boardRouteKey" to boardRouteKey)
            )
            return 0
        }
        val boardId = row.boardId
        val board = row.toLegacyBoardEntity()
        // The threshold is the newest update time stored by the previous refresh. Null means the
        // board was never refreshed.
        val threshold = board.lastFavoriteRefreshedAt
        // A board that has never been refreshed only looks at the first few pages.
        val pageLimit = if (threshold == null) 4 else 10
        val allThreads = mutableListOf<ThreadEntity>()
        val boardMoveCandidates = LinkedHashSet<String>()
        debugEventSink.record(
            "favorite_refresh_board_start",
            mapOf(
                "boardId" to boardId,
                "boardName" to board.name,
                "threshold" to threshold,
                "pageLimit" to pageLimit,
                "sourceUrl" to board.sourceUrl
            )
        )
        var newestObservedUpdatedAt: Long? = null
        try {
            for (page in 1..pageLimit) {
                val diagnostics = FavoriteRefreshPageDiagnostics(page, buildPageUrl(board.sourceUrl, page))
                // Page failures other than cancellation are wrapped by diagnostics.failure, so the
                // error carries the page number and URL.
                val pageThreads = try {
                    fetchThreadListEntities(board, boardId, page, now, diagnostics, boardMoveCandidates)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    throw diagnostics.failure(e)
                }
                // An empty page ends the scan, since later pages would be empty too.
                if (pageThreads.isEmpty()) {
                    debugEventSink.record(
                        "favorite_refresh_board_stop_empty_page",
                        mapOf(
                            "boardId" to boardId,
                            "boardName" to board.name,
                            "page" to page
                        )
                    )
                    break
                }
                allThreads.addAll(pageThreads)
                val pageUpdatedAts = pageThreads.mapNotNull { parseThreadUpdatedAtMillis(it.lastUpdatedAtRaw) }
                val pageThreadIds = pageThreads.map { it.threadId }
                val cumulativeThreadIds = allThreads.map { it.threadId }
                if (debugEventSink.isEnabled()) {
                    debugEventSink.record(
                        "favorite_refresh_page_detail",
                        mapOf(
                            "boardId" to boardId,
                            "boardName" to board.name,
                            "page" to page,
                            "threadCount" to pageThreads.size,
                            "pageDistinctThreads" to pageThreadIds.distinct().size,
                            "pageDuplicateThreads" to pageThreadIds.size - pageThreadIds.distinct().size,
                            "cumulativeThreads" to allThreads.size,
                            "cumulativeDistinctThreads" to cumulativeThreadIds.distinct().size,
                            "cumulativeDuplicateThreads" to cumulativeThreadIds.size - cumulativeThreadIds.distinct().size,
                            "firstThreadIds" to pageThreadIds.take(5).joinToString(","),
                            "lastThreadIds" to pageThreadIds.takeLast(5).joinToString(","),
                            "firstUpdatedAtRaw" to pageThreads.firstOrNull()?.lastUpdatedAtRaw,
                            "lastUpdatedAtRaw" to pageThreads.lastOrNull()?.lastUpdatedAtRaw,
                            "newestUpdatedAtOnPage" to pageUpdatedAts.maxOrNull(),
                            "oldestUpdatedAtOnPage" to pageUpdatedAts.minOrNull(),
                            "threshold" to threshold
                        )
                    )
                }
                // Long.MIN_VALUE stands for "no value" on either side.
                newestObservedUpdatedAt = maxOf(
                    newestObservedUpdatedAt ?: Long.MIN_VALUE,
                    pageUpdatedAts.maxOrNull() ?: Long.MIN_VALUE
                ).takeUnless { it == Long.MIN_VALUE }
                val oldestUpdatedAtOnPage = pageUpdatedAts.minOrNull()
                // Pages older than the last refresh hold nothing new.
                if (threshold != null && oldestUpdatedAtOnPage != null && oldestUpdatedAtOnPage <= threshold) {
                    debugEventSink.record(
                        "favorite_refresh_board_stop_threshold",
                        mapOf(
                            "boardId" to boardId,
                            "boardName" to board.name,
                            "page" to page,
                            "threshold" to threshold,
                            "oldestUpdatedAtOnPage" to oldestUpdatedAtOnPage
                        )
                    )
                    break
                }
            }
            // Duplicates across pages are collapsed and the rows sorted by id. The stored
            // threshold becomes the newest time seen, or now when no time parsed.
            val distinctThreads = allThreads.distinctBy { it.threadId }.sortedBy { it.threadId }
            val storedThreshold = newestObservedUpdatedAt ?: now
            val boardMoves = boardRelocation.prepare(
                distinctThreads.filter { boardMoveCandidates.contains(it.threadId) }
            )
            // Relocation, thread rows and the new threshold are committed together, so a failure
            // leaves the old threshold and the scan covers the same pages next time.
            database.withTransaction {
                boardRelocation.apply(boardMoves)
                saveThreadListEntities(boardRouteKey, distinctThreads)
                database.catalogDao().updateBoardFavoriteRefreshedAt(boardId, storedThreshold)
            }
            debugEventSink.record(
                "favorite_refresh_board_done",
                mapOf(
                    "boardId" to boardId,
                    "boardName" to board.name,
                    "fetchedThreads" to allThreads.size,
                    "distinctThreads" to distinctThreads.size,
                    "duplicateThreads" to allThreads.size - distinctThreads.size,
                    "firstThreadIds" to allThreads.map { it.threadId }.take(10).joinToString(","),
                    "lastThreadIds" to allThreads.map { it.threadId }.takeLast(10).joinToString(","),
                    "storedThreshold" to storedThreshold,
                    "newestObservedUpdatedAt" to newestObservedUpdatedAt
                )
            )
            return distinctThreads.size
        } catch (e: CancellationException) {
            debugEventSink.record(
                "favorite_refresh_board_cancelled",
                mapOf(
                    "boardId" to boardId,
                    "boardName" to board.name,
                    "fetchedThreadsBeforeCancel" to allThreads.size,
                    "exception" to e.javaClass.name,
                    "message" to e.message
                )
            )
            throw e
        } catch (e: Throwable) {
            debugEventSink.record(
                "favorite_refresh_board_failed",
                mapOf(
                    "boardId" to boardId,
                    "boardName" to board.name,
                    "fetchedThreadsBeforeFailure" to allThreads.size,
                    "exception" to e.javaClass.name,
                    "message" to e.message
                )
            )
            throw e
        }
    }

    // Fetches one listing page, keeps the threads that belong to the board, reports debug
    // events and builds the ThreadEntity list for the page.
    private suspend fun fetchThreadListEntities(
        board: BoardEntity,
        boardId: String,
        page: Int,
        now: Long,
        diagnostics: FavoriteRefreshPageDiagnostics? = null,
        boardMoveCandidates: MutableSet<String> = mutableSetOf()
    ): List<ThreadEntity> {
        val pageUrl = buildPageUrl(board.sourceUrl, page)
        val response = fetcher.fetch(pageUrl)
        diagnostics?.onResponse(response)
        // Any status outside 2xx fails the page with an error that includes the status code.
        if (response.statusCode !in 200..299) {
            throw IllegalStateException("スレッド一覧の取得に失敗しました（HTTP ${response.statusCode}）")
        }
        val isNews = NewsAggregateSource.matches(board.sourceUrl)
        val boardRoute = requireNotNull(SourceRoute.parse(board.sourceUrl))
        val pageRoute = ThreadListAreaRedirect.responseContext(pageUrl, response, isNews)
        // When the page's route context differs from the board's own route, threads may come from
        // another area. They must then match the page's category, and their URLs are rewritten
        // below.
        val allowAreaEscape = pageRoute != boardRoute
        // Extraction uses the final response URL, so relative links resolve against the page that
        // was actually served.
        val extracted = threadListExtractor.extract(response.url, response.body)
        // A thread is kept only when its URL parses to the same thread and board ids and the
        // page's area and country codes. Non-news threads must also belong to this board.
        val threads = extracted.filter { thread ->
            val route = SourceRoute.parse(thread.sourceUrl)
            route != null && route.threadId == thread.threadId &&
                route.boardId == thread.boardId &&
                route.acode == pageRoute.acode && route.ctrid == pageRoute.ctrid &&
                (!allowAreaEscape || route.categoryId == pageRoute.categoryId) &&
                if (isNews) {
                    // News listings only accept numeric board ids in category 137
                    route.categoryId == "137" &&
                        route.boardId?.let { id -> id.isNotEmpty() && id.all { it in '0'..'9' } } == true
                } else {
                    route.boardId == boardId
                }
        }
        // Rows that were extracted but all rejected mean the page could not be matched to the
        // board. That case throws instead of returning an empty list, which favorite refresh would
        // read as the end of the list.
        if (extracted.isNotEmpty() && threads.isEmpty()) {
            throw IllegalStateException("一覧の板情報を確認できませんでした。もう一度更新してください。")
        }
        diagnostics?.onExtracted(threads.size)
        if (debugEventSink.isEnabled()) {
            val threadIds = threads.map { it.threadId }
            val updatedAtValues = threads.mapNotNull {
                parseThreadUpdatedAtMillis(it.lastUpdatedAtRaw)
            }
            val distinctThreadIds = threadIds.distinct()
            debugEventSink.record(
                "favorite_refresh_page",
                mapOf(
                    "boardId" to boardId,
                    "boardName" to board.name,
                    "page" to page,
                    "url" to response.url,
                    "status" to response.statusCode,
                    "bodyClass" to classifyDebugHtml(response.body),
                    "title" to extractDebugTitle(response.body),
                    "threadCount" to threads.size,
                    "distinctThreadCount" to distinctThreadIds.size,
                    "duplicateThreadCount" to (threadIds.size - distinctThreadIds.size),
                    "firstThreadIds" to threadIds.take(5).joinToString(","),
                    "lastThreadIds" to threadIds.takeLast(5).joinToString(","),
                    "firstUpdatedAtRaw" to threads.firstOrNull()?.lastUpdatedAtRaw,
                    "lastUpdatedAtRaw" to threads.lastOrNull()?.lastUpdatedAtRaw,
                    "newestUpdatedAtOnPage" to updatedAtValues.maxOrNull(),
                    "oldestUpdatedAtOnPage" to updatedAtValues.minOrNull(),
                    "bodyLength" to response.body.length,
                    "snippet" to if (threads.isEmpty()) debugSnippet(response.body) else null
                )
            )
        }
        return threads.map { thread ->
            val existingThread = database.threadDao().getThread(thread.threadId)
            // A stored row under another board marks the thread as a board-move candidate for the
            // caller.
            if (existingThread != null && existingThread.boardId != thread.boardId) {
                boardMoveCandidates += thread.threadId
            }
            if (existingThread != null && existingThread.boardId != thread.boardId) {
                if (debugEventSink.isEnabled()) {
                    // The identity probe runs on the IO dispatcher, and a missing probe is
                    // recorded as probe_unavailable.
                    val probeFields = withContext(Dispatchers.IO) {
                        legacyThreadIdentityProbe?.inspect(thread.threadId)
                            ?: mapOf("legacyStatus" to "probe_unavailable")
                    }
                    debugEventSink.record(
                        "thread_source_id_collision",
                        mapOf(
                            "threadId" to thread.threadId,
                            "listBoardId" to boardId,
                            "page" to page,
                            "requestedUrl" to pageUrl,
                            "responseUrl" to response.url,
                            "incomingBoardId" to thread.boardId,
                            "incomingThreadUrl" to thread.sourceUrl,
                            "v2BoardId" to existingThread.boardId,
                            "v2ThreadUrl" to existingThread.sourceUrl
                        ) + probeFields
                    )
                }
            }
            ThreadEntity(
                threadId = thread.threadId,
                boardId = requireNotNull(thread.boardId),
                title = thread.title,
                    sourceUrl = if (!allowAreaEscape) {
                        thread.sourceUrl
                    } else {
                        val route = requireNotNull(SourceRoute.parse(thread.sourceUrl))
                        route.copy(
                            acode = boardRoute.acode,
                            ctrid = boardRoute.ctrid
                        ).threadReadUrl()
                    },
                    threadListPage = page,
                    threadListOrder = thread.threadListOrder,
                createdAtRaw = existingThread?.createdAtRaw,
                lastUpdatedAtRaw = thread.lastUpdatedAtRaw,
                    totalResponses = thread.totalResponses,
                    viewCount = thread.viewCount,
                lastFetchedAt = now,
                lastUpdatedAt = parseThreadUpdatedAtMillis(thread.lastUpdatedAtRaw) ?: existingThread?.lastUpdatedAt,
                previousThreadId = existingThread?.previousThreadId,
                previousThreadTitle = existingThread?.previousThreadTitle,
                previousThreadUrl = existingThread?.previousThreadUrl,
                nextThreadId = existingThread?.nextThreadId,
                nextThreadTitle = existingThread?.nextThreadTitle,
                nextThreadUrl = existingThread?.nextThreadUrl,
                seriesKey = existingThread?.seriesKey,
                isFavorite = existingThread?.isFavorite ?: false,
                favoriteAddedAt = existingThread?.favoriteAddedAt,
                storageTier = existingThread?.storageTier ?: "active"
            )
        }
    }

    internal suspend fun saveThreadListEntities(
        listBoardRouteKey: Long,
        threads: List<ThreadEntity>,
    ) {
        // Callers must already be inside a Room transaction, or this throws IllegalStateException.
        check(database.inTransaction())
        val listRoute = requireNotNull(database.catalogDao().getRuntimeBoardRoute(listBoardRouteKey))
        // Lists that are not news aggregates store their threads directly under the list's board.
        if (NewsAggregateSource.matches(listRoute.sourceUrl).not()) {
            database.threadDao().upsertThreads(threads)
            return
        }
        // News aggregate lists keep each thread under its own source board and link it back to the list.
        val targetBoardKeys = linkedMapOf<SourceRoute, Long>()
        for (thread in threads) {
            val sourceRoute = requireNotNull(SourceRoute.parse(thread.sourceUrl))
            val boardRoute = sourceRoute.copy(threadId = null)
            // Each source board route is ensured once per call and cached by route. A missing
            // lastFetchedAt uses 0 as the timestamp.
            val targetBoardKey =
                targetBoardKeys.getOrPut(boardRoute) {
                    database.catalogDao().ensureSearchBoardRoute(
                        route = sourceRoute,
                        boardName = "ニュース",
                        timestamp = thread.lastFetchedAt ?: 0L,
                    )
                }
            // preserveListPlacement is passed so that saving a news entry does not move the
            // thread's placement. The thread's route key under its source board must then exist
            // for the cross-board entry.
            database.threadDao().upsertThreads(listOf(thread), preserveListPlacement = true)
            val targetThreadRouteKey =
                requireNotNull(
                    database.threadDao().getThreadRouteKey(
                        threadId = thread.threadId,
                        boardRouteKey = targetBoardKey,
                    ),
                )
            // Links the list page and position to the thread's own route. threadListPage must be
            // set, or this throws.
            database.threadDao().saveCrossBoardListEntry(
                listBoardRouteKey = listBoardRouteKey,
                threadId = thread.threadId,
                threadRouteKey = targetThreadRouteKey,
                page = requireNotNull(thread.threadListPage),
                order = thread.threadListOrder,
                seenAt = thread.lastFetchedAt ?: 0L,
            )
        }
    }

    // The id and route key that the reader should use. Equality drives the distinctUntilChanged in
    // observeReaderThreadIdentity.
    data class ReaderThreadIdentity(
        val threadId: String?,
        val threadRouteKey: Long?
    )

    // A lower order is served first by ResponseFetchQueue: Latest, then OnAppear, then Background.
    internal enum class ResponseFetchPriority(val order: Int) {
        Latest(order = 0),
        OnAppear(order = 1),
        Background(order = 2)
    }

    data class CachedThreadSnapshot(
        val responseRows: List<ResponseRow>,
        val anchorRows: List<ResponseAnchorRow>,
        val responseCount: Int,
        val knownTotalResponses: Int?,
        val isFullFetched: Boolean,
        val canFreezeAtEnd: Boolean,
        val lastViewedResponseNo: Int? = null
    )

    // threadId is the id the fetch ended under, which can differ from the requested one after a
    // migration. inserted defaults to 0 for skipped fetches.
    internal data class ReaderPageResult(
        val threadId: String,
        val inserted: Int = 0
    )

    internal data class FavoriteBoardRefreshOutcome(
        val boardId: String,
        val boardName: String,
        val inserted: Int,
        val failureMessage: String?
    ) {
        /**
         * A refresh counts as successful exactly when no failure message was recorded.
         */
        val isSuccess: Boolean
            get() = failureMessage == null
    }

    data class FavoriteRefreshBoardFailure(
        val boardId: String,
        val boardName: String,
        val message: String?
    )

    data class FavoriteRefreshProgress(
        val totalBoards: Int,
        val checkedBoards: Int,
        val failedBoards: Int
    ) {
        val fraction: Float
            get() = if (totalBoards > 0) checkedBoards.toFloat() / totalBoards.toFloat() else 0f
    }

    data class FavoriteRefreshResult(
        val boardCount: Int,
        val refreshedBoardCount: Int,
        val failedBoards: List<FavoriteRefreshBoardFailure>,
        val inserted: Int
    ) {
        val hasFailures: Boolean
            get() = failedBoards.isNotEmpty()
    }

    // Runs one fetch block at a time, picking the waiting caller with the lowest priority order,
    // then the earliest arrival.
    private class ResponseFetchQueue {
        /**
         * Guards waiters, nextSequence and running. block itself runs outside the lock.
         */
        private val mutex = Mutex()
        private val waiters =
            PriorityQueue<ResponseFetchWaiter>(
                compareBy<ResponseFetchWaiter> { it.priority.order }.thenBy { it.sequence },
            )
        /**
         * Increases by one per call, so callers with equal priority are served in arrival order.
         */
        private var nextSequence: Long = 0
        /**
         * True from the moment a waiter's gate is completed until that caller releases the slot.
         */
        private var running = false

        suspend fun <T> run(
            priority: ResponseFetchPriority,
            block: suspend () -> T,
        ): T {
            val waiter: ResponseFetchWaiter
            mutex.withLock {
                waiter = ResponseFetchWaiter(priority = priority, sequence = nextSequence++)
                waiters.add(waiter)
                // An idle queue grants the slot at once, to the best waiter that is currently
                // queued.
                if (!running) {
                    dispatchNextLocked()
                }
            }
            try {
                waiter.gate.await()
            } catch (cancelError: CancellationException) {
                // If the slot was already handed to this waiter, pass it on to the next one.
                mutex.withLock {
                    // A waiter still in the queue is simply removed. A waiter that was already
                    // polled and granted while cancelling holds the slot, so the slot is released
                    // and handed to the next waiter.
                    if (!waiters.remove(waiter) && waiter.gate.isCompleted && running) {
                        running = false
                        dispatchNextLocked()
                    }
                }
                throw cancelError
            }
            try {
                return block()
            } finally {
                // The slot is released and passed on even when block throws, so one failed fetch
                // does not stall the queue.
                mutex.withLock {
                    running = false
                    dispatchNextLocked()
                }
            }
        }

        /**
         * Must be called with the mutex held. running is set before the gate completes, so no
         * second waiter can be dispatched meanwhile. An empty queue leaves running false.
         */
        private fun dispatchNextLocked() {
            val next = waiters.poll() ?: return
            running = true
            next.gate.complete(Unit)
        }
    }

    // Summary of stored responses for one thread: the known total, the count, the extremes, and
    // the contiguous runs from response 1 and up to the highest number.
    internal data class ResponseFetchSnapshot(
        val knownTotal: Int,
        val loadedCount: Int,
        val minLoadedNo: Int?,
        val maxLoadedNo: Int?,
        val contiguousHeadLast: Int,
        val contiguousTailFirst: Int,
    ) {
        fun toDebugFields(): Map<String, Any?> =
            mapOf(
                "knownTotal" to knownTotal,
                "loadedCount" to loadedCount,
                "minLoadedNo" to minLoadedNo,
                "maxLoadedNo" to maxLoadedNo,
                "contiguousHeadLast" to contiguousHeadLast,
                "contiguousTailFirst" to contiguousTailFirst,
            )
    }

    // gate completes when the queue grants this waiter the slot. priority and sequence decide its
    // place in the queue.
    internal data class ResponseFetchWaiter(
        val priority: ResponseFetchPriority,
        val sequence: Long,
        val gate: CompletableDeferred<Unit> = CompletableDeferred(),
    )

    // Outcome of toggling a thread as a favorite.
    sealed interface ToggleFavoriteResult {
        data object Added : ToggleFavoriteResult
        data object Removed : ToggleFavoriteResult
        data object LimitReached : ToggleFavoriteResult
    }
}

/**
 * Page size used by both observeHistoryThreads overloads to compute limit and offset.
 */
private const val HISTORY_PAGE_SIZE = 100

internal fun buildThreadSearchUrl(boardUrl: String, query: String, page: Int): String {
    // URLEncoder encodes spaces as "+", so they are replaced with %20. Example: "a b" becomes
    // "a%20b".
    val encodedQuery = URLEncoder.encode(query, StandardCharsets.UTF_8.name()).replace("+", "%20")
    // A board URL that lacks a category or board id is returned unchanged instead of a search URL.
    val route = SourceRoute.parse(boardUrl)?.takeIf { it.categoryId != null && it.boardId != null } ?: return boardUrl
    // Only the first /thr_tl/ segment is swapped for the search path, and the encoded query is
    // appended as a word= segment.
    val searchUrl = route
        .boardUrl()
        .replaceFirst("/thr_tl/", "/sch_in_thr_bbs2/") +
        "word=$encodedQuery/"
    // Page 1 or lower uses the bare search URL, and later pages append a /p=N/ segment.
    return if (page <= 1) {
        searchUrl
    } else {
        "${searchUrl.removeSuffix("/")}/p=$page/"
    }
}

/**
 * Example: acode "3" with ctrid "0" gives areaId "3", while ctrid "5" gives "3:5". sortOrder is
 * always 0 here.
 */
private fun V2RuntimeBoardRouteRow.toLegacyBoardEntity(): BoardEntity =
    BoardEntity(
        boardId = boardId,
        areaId = if (sourceCtrid == "0") {
            sourceAcode
        } else {
            "$sourceAcode:$sourceCtrid"
        },
        categoryId = categoryId,
        name = boardName,
        sourceUrl = sourceUrl,
        sortOrder = 0,
        isFavorite = isFavorite,
        lastFetchedAt = lastFetchedAt,
        lastFavoriteRefreshedAt = lastFavoriteRefreshedAt
    )
