package jp.zalvavo.core.repository

import android.os.SystemClock
import java.util.concurrent.ConcurrentHashMap
import jp.zalvavo.core.database.v2.V2Database
import jp.zalvavo.core.database.v2.V2ReaderPositionEntity
import jp.zalvavo.core.database.v2.V2ResponseMarkEntity
import jp.zalvavo.core.debug.DebugEventSink
import jp.zalvavo.core.debug.LegacyThreadIdentityProbe
import jp.zalvavo.core.debug.NoOpDebugEventSink
import jp.zalvavo.core.model.ResponseMark
import jp.zalvavo.core.model.ResponseMarkColor
import jp.zalvavo.core.network.HtmlFetcher
import jp.zalvavo.core.network.ThreadListFetchPolicy
import jp.zalvavo.core.parser.AnchorParser
import jp.zalvavo.core.parser.ResponseExtractor
import jp.zalvavo.core.parser.RuleBasedThreadRelationExtractor
import jp.zalvavo.core.parser.ThreadListExtractor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex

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
    private enum class ResponseFetchPriority(val order: Int) {
        Latest(0),
        OnAppear(1),
        Background(2),
    }

    internal var lastReaderPositionWrite: Job? = null
    internal var lastResponseMarkWrite: Job? = null
    internal val boardRelocation = ThreadBoardRelocation(database, fetcher)
    internal val readerPositionScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    internal val readerPositionWriteLock = Any()
    internal val responseMarkWriteLock = Any()

    private val responseFetchQueues = ConcurrentHashMap<String, ResponseFetchQueue>()
    private val responsePageFetchKeys = ConcurrentHashMap<String, Unit>()

    // Elapsed-realtime deadline before which reader fetches for a thread are rejected.
    internal val readerAccessRetryAtMillis = ConcurrentHashMap<String, Long>()
    private val readerAccessProbeThreads: ConcurrentHashMap.KeySetView<String, Boolean> =
        ConcurrentHashMap.newKeySet()
    private val readerIdentityRedirects =
        MutableStateFlow<Map<String, ReaderThreadIdentity>>(emptyMap())
    private val threadListGates = ConcurrentHashMap<Long, Mutex>()
    internal val readerPageFinishedAtNanos = ConcurrentHashMap<String, Long>()

    private companion object {
        const val historyPageSize = 100
        const val pageFetchDelayMillis = 250L
        // 365 days, which is 31_536_000_000 ms.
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
        // 30 minutes.
        const val threadListCacheTtlMillis = 1_800_000L
        const val threadAccessRejectedStatus = 699
        const val threadAccessRetryDelayMillis = 40_000L
        const val threadAccessRejectedMessage =
            "スレッド本文の取得が一時的に拒否されました。時間をおいて再取得してください。"
        const val deletedResponsePlaceholderBody = "この投稿は削除されました"
    }

    fun enqueueReaderPositionSave(threadId: String, responseNo: Int): Job? {
        // Non-positive numbers are ignored and return null, so nothing is written.
        if (responseNo <= 0) return null
        // Taken at call time, not when the queued write runs, so the stored time follows the order
        // of calls.
        val updatedAt = System.currentTimeMillis()
        return synchronized(readerPositionWriteLock) {
            val previous = lastReaderPositionWrite
            // LAZY start lets the job be stored as the newest write before it can run, so the next
            // call always chains onto it. Each job joins the one before it, so upserts land in
            // call order.
            readerPositionScope.launch(start = CoroutineStart.LAZY) {
                // join() returns however the earlier job ended, so a failed upsert never blocks
                // later ones. SupervisorJob also keeps one failure from cancelling the scope.
                previous?.join()
                database.readerPositionDao().upsert(
                    V2ReaderPositionEntity(
                        threadId = threadId,
                        responseNo = responseNo,
                        updatedAt = updatedAt,
                    ),
                )
            }.also {
                lastReaderPositionWrite = it
                it.start()
            }
        }
    }

    suspend fun awaitReaderPositionWrites() {
        val latest = synchronized(readerPositionWriteLock) { lastReaderPositionWrite }
        // Joining only the newest job is enough, because it finishes only after every earlier
        // write has finished.
        latest?.join()
    }

    fun observeResponseMarks(threadId: String): Flow<List<ResponseMark>> {
        return database.responseMarkDao().observeMarks(threadId).map { entities ->
            entities.mapNotNull { entity ->
                entity.color.toMarkColorOrNull()?.let { color ->
                    ResponseMark(
                        threadId = entity.threadId,
                        responseNo = entity.responseNo,
                        color = color,
                    )
                }
            }
        }
    }

    fun enqueueResponseMarkChange(
        threadId: String,
        responseNo: Int,
        color: ResponseMarkColor?,
    ): Deferred<Result<Unit>> {
        return synchronized(responseMarkWriteLock) {
            val previous = lastResponseMarkWrite
            // Same LAZY chain as reader positions. The responseNo check runs after the join, so a
            // bad value still keeps its place in the order and comes back as a failed Result
            // instead of a throw.
            readerPositionScope.async(start = CoroutineStart.LAZY) {
                previous?.join()
                if (responseNo <= 0) {
                    return@async Result.failure(
                        IllegalArgumentException("Invalid responseNo=$responseNo"),
                    )
                }
                // A database error becomes Result.failure rather than failing the job, so later
                // mark changes still run after it.
                runCatching {
                    if (color == null) {
                        database.responseMarkDao().delete(threadId, responseNo)
                    } else {
                        database.responseMarkDao().upsert(
                            V2ResponseMarkEntity(
                                threadId = threadId,
                                responseNo = responseNo,
                                color = color.storageValue,
                                updatedAt = System.currentTimeMillis(),
                            ),
                        )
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

    fun readerAccessRetryRemainingMillis(threadId: String): Long {
        val retryAt = readerAccessRetryAtMillis[threadId] ?: return 0L
        // Elapsed realtime ignores wall-clock changes. The result is 0 once the deadline has
        // passed or when no rejection is recorded.
        return (retryAt - elapsedRealtimeMillis()).coerceAtLeast(0L)
    }

    // Returns true when a rejected thread may run a single probe fetch; throws while it must still wait.
    private fun beginReaderAccessProbe(threadId: String): Boolean {
        if (readerAccessRetryAtMillis[threadId] == null) return false
        // add() lets exactly one caller claim the probe. Any other caller throws until that probe
        // ends, and all callers throw while the deadline is still ahead.
        if (readerAccessRetryRemainingMillis(threadId) > 0L || !readerAccessProbeThreads.add(threadId)) {
            throw IllegalStateException(threadAccessRejectedMessage)
        }
        return true
    }

    internal fun rejectReaderAccess(threadId: String, migratedThreadId: String = threadId): Nothing {
        val retryAt = elapsedRealtimeMillis() + threadAccessRetryDelayMillis
        // Both ids get the same deadline, so a later lookup by either one is blocked. For example,
        // at 1_000 ms elapsed the retry is at 41_000.
        readerAccessRetryAtMillis[threadId] = retryAt
        readerAccessRetryAtMillis[migratedThreadId] = retryAt
        throw IllegalStateException(threadAccessRejectedMessage)
    }

}
