package jp.zalvavo.core.repository

import androidx.room.withTransaction
import jp.zalvavo.core.database.ThreadEntity
import jp.zalvavo.core.database.v2.V2Database
import jp.zalvavo.core.network.PageRange
import jp.zalvavo.core.network.ThreadListFetchPolicy
import jp.zalvavo.core.time.parseThreadUpdatedAtMillis
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.util.LinkedHashSet
import java.util.concurrent.ConcurrentHashMap

class ThreadRepository(
    private val database: V2Database,
    private val fetchPolicy: ThreadListFetchPolicy,
    private val boardRelocation: ThreadBoardRelocation,
) {
    // One lock per board route so that a board's thread list is never synced twice at once.
    private val threadListGates = ConcurrentHashMap<Long, Mutex>()
    suspend fun getPreferredThreadRouteKey(threadId: String): Long? = withContext(Dispatchers.IO) {
        database.threadDao().getPreferredThreadRouteKey(threadId)
    }

    suspend fun syncThreadList(
        boardRouteKey: Long,
        pageRange: PageRange = fetchPolicy.initialPageRange,
        onPageSaved: (suspend (page: Int, threadCount: Int) -> Unit)? = null,
    ): Int = withContext(Dispatchers.IO) {
        // Callers for the same route share one Mutex. It is not reentrant, so onPageSaved must not
        // start another sync of this route or it waits forever.
        threadListGates.getOrPut(boardRouteKey) { Mutex() }.withLock {
        val v2Board = database.catalogDao().getRuntimeBoardRoute(boardRouteKey) ?: return@withLock 0
        val board = v2Board.toLegacyBoardEntity()
        val fetchTime = System.currentTimeMillis()
        val seen = LinkedHashSet<String>()
        var latestUpdatedAtMillis: Long? = null
        for (page in pageRange.pages()) {
            val pageSeen = LinkedHashSet<String>()
            val fetched = fetchThreadListEntities(
                board = board,
                boardRawId = v2Board.boardId,
                page = page,
                fetchTime = fetchTime,
                syncBoardThreadRawIds = pageSeen,
            )
            // The first row per thread id wins.
            val entities = fetched.distinctBy(ThreadEntity::threadId)
            // Threads already saved from an earlier page are skipped.
            val pageEntities = entities.filterNot { seen.contains(it.threadId) }
                .sortedBy { it.threadId }
            val pageIds = pageEntities.map(ThreadEntity::threadId)
            val preparedEntities = boardRelocation.prepare(
                entities = pageEntities.filter { pageSeen.contains(it.threadId) },
            )
            database.withTransaction {
                saveThreadPage(
                    preparedEntities = preparedEntities,
                    pageRawIds = pageIds,
                    boardRouteKey = boardRouteKey,
                    page = page,
                    entities = pageEntities,
                )
            }
            // Marked seen only after the page transaction commits. A thrown save stops the loop,
            // and later pages are not fetched.
            seen.addAll(pageIds)
            // Uses every fetched row, including ones skipped as already seen. Unparseable times
            // are ignored, and the route update is written only if some time parsed.
            fetched.mapNotNull { parseThreadUpdatedAtMillis(it.lastUpdatedAtRaw) }
                .maxOrNull()
                ?.let { updatedAt ->
                    latestUpdatedAtMillis = maxOf(latestUpdatedAtMillis ?: Long.MIN_VALUE, updatedAt)
                }
            // Counts only this page's new threads and runs while the route lock is held.
            onPageSaved?.invoke(page, pageIds.size)
        }
        latestUpdatedAtMillis?.let { updatedAt ->
            database.withTransaction {
                saveRouteUpdate(
                    routeKey = boardRouteKey,
                    routeRecord = v2Board,
                    updatedAt = updatedAt,
                )
            }
        }
        // Distinct thread ids saved across all pages.
        seen.size
        }
    }

}
