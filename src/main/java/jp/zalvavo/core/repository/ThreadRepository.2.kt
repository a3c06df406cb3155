package jp.zalvavo.core.repository

import java.util.concurrent.ConcurrentHashMap
import jp.zalvavo.core.database.FavoriteThreadRow
import jp.zalvavo.core.database.FavoriteThreadStateEntity
import jp.zalvavo.core.database.ResponseAnchorRow
import jp.zalvavo.core.database.ResponseRow
import jp.zalvavo.core.database.ThreadMetaRow
import jp.zalvavo.core.database.ThreadRow
import jp.zalvavo.core.database.v2.V2Database
import jp.zalvavo.core.debug.DebugEventSink
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update

class ThreadRepository(
    private val database: V2Database,
    private val debugEventSink: DebugEventSink,
) {
    private val responseFetchQueues = ConcurrentHashMap<String, ResponseFetchQueue>()
    private val readerIdentityRedirects = MutableStateFlow<Map<String, ReaderThreadIdentity>>(emptyMap())

    // Runs the fetch through the per-thread queue so fetches for one thread are ordered by priority.
    private suspend fun <T> runThreadResponseFetch(
        threadId: String,
        priority: ResponseFetchPriority,
        source: String,
        block: suspend () -> T,
    ): T {
        // computeIfAbsent is atomic, so concurrent callers for one thread share a single queue.
        val queue = responseFetchQueues.computeIfAbsent(threadId) { ResponseFetchQueue() }
        // The isEnabled checks skip building the event map when debug recording is off.
        if (debugEventSink.isEnabled) {
            debugEventSink.record(
                "thread_detail_fetch_gate_enqueue",
                mapOf("threadId" to threadId, "priority" to priority.name, "source" to source),
            )
        }
        return queue.run(priority) {
            if (debugEventSink.isEnabled) {
                debugEventSink.record(
                    "thread_detail_fetch_gate_start",
                    mapOf("threadId" to threadId, "priority" to priority.name, "source" to source),
                )
            }
            // finally records the finish event even when the block throws or is cancelled, so
            // every start event has a matching finish.
            try {
                block()
            } finally {
                if (debugEventSink.isEnabled) {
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

    fun observeReaderThreadIdentity(threadId: String?, threadRouteKey: Long?): Flow<ReaderThreadIdentity> {
        // A threadId with no redirect falls back to the caller's own id and route key;
        // distinctUntilChanged stops redirect changes for other threads from re-emitting.
        return readerIdentityRedirects
            .map { redirects -> redirects.get(threadId) ?: ReaderThreadIdentity(threadId, threadRouteKey) }
            .distinctUntilChanged()
    }

    /**
     * The early return keeps an id from redirecting to itself.
     */
    private suspend fun publishReaderIdentity(requestedId: String, storedId: String) {
        if (requestedId == storedId) {
            return
        }
        val dao = database.threadDao()
        val routeKey = dao.getPreferredThreadRouteKey(storedId)
        val identity = ReaderThreadIdentity(storedId, routeKey)
        // For example, with a→b already present, requesting b and storing c drops any key c,
        // rewrites a→b to a→c and adds b→c, so no entry points at an id that is itself redirected.
        // update may rerun this lambda if the map changes concurrently.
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

    /**
     * Ranks run from 0 for Latest to 2 for Background.
     */
    private enum class ResponseFetchPriority(val order: Int) {
        Latest(0),
        OnAppear(1),
        Background(2);
    }
}
