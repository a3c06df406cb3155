package jp.zalvavo.core.repository

import java.util.concurrent.CancellationException
import jp.zalvavo.core.database.ThreadHistoryEntity
import jp.zalvavo.core.database.ThreadRow
import jp.zalvavo.core.database.v2.V2Database
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ThreadRepository(
    private val database: V2Database,
    private val duplicateResponseNgEnabledProvider: () -> Boolean
) {

    suspend fun ensureNgEvaluated(threadId: String) = withContext(Dispatchers.IO) {
        val thread = database.threadDao().getThread(threadId) ?: return@withContext
        val desiredVersion = currentNgVersion()
        // Work runs only when the stored version differs from the current NG version. An unknown
        // thread is a no-op.
        if (thread.ngEvaluatedVersion == desiredVersion) return@withContext

        val hasActiveKeywords = database.ngWordDao().countActiveKeywords() > 0
        val duplicateEnabled = duplicateResponseNgEnabledProvider()
        // With no active keywords and duplicate NG off, nothing can hide a response. Hidden flags
        // are cleared and the version stamped without running an evaluation.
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

    suspend fun hasUnloadedResponses(threadId: String): Boolean = withContext(Dispatchers.IO) {
        val thread = database.threadDao().getThread(threadId) ?: return@withContext false
        // A null total means the response count is unknown, so this reports nothing unloaded.
        val totalResponses = thread.totalResponses ?: return@withContext false
        database.threadDao().countResponses(threadId) < totalResponses
    }

    suspend fun searchThreads(boardRouteKey: Long, query: String, page: Int = 1): List<ThreadRow> =
        withContext(Dispatchers.IO) {
            runSearchThreads(query, this@ThreadRepository, boardRouteKey, page)
        }

    suspend fun refreshFavoriteThreads(
        groupKey: Long? = null,
        onProgress: (suspend (FavoriteRefreshProgress) -> Unit)? = null,
        onBoardRefreshing: (suspend (boardId: String) -> Unit)? = null
    ): FavoriteRefreshResult = withContext(Dispatchers.IO) {
        runRefreshFavoriteThreads(groupKey, this@ThreadRepository, onProgress, onBoardRefreshing)
    }

    suspend fun pruneOldNonFavoriteResponses(now: Long = System.currentTimeMillis()): Int = withContext(Dispatchers.IO) {
        runPruneOldNonFavoriteResponses(now, this@ThreadRepository)
    }

    suspend fun markThreadOpened(threadId: String, threadRouteKey: Long? = null): Unit = withContext(Dispatchers.IO) {
        val history = ThreadHistoryEntity(
            threadId = threadId,
            lastOpenedAtEpochMillis = System.currentTimeMillis()
        )
        database.favoriteDao().upsertThreadHistory(history, threadRouteKey)
    }

    private suspend fun refreshFavoriteBoardCatching(
        boardRouteKey: Long,
        now: Long,
    ): FavoriteBoardRefreshOutcome {
        // This lookup sits outside the try, so its errors propagate. Without a runtime route, the
        // route key's decimal string serves as the id and the id as the name.
        val runtimeRoute = database.catalogDao().getRuntimeBoardRoute(boardRouteKey)
        val boardId = runtimeRoute?.boardId ?: boardRouteKey.toString()
        val boardName = runtimeRoute?.boardName ?: boardId
        return try {
            FavoriteBoardRefreshOutcome(
                boardId = boardId,
                boardName = boardName,
                newThreadCount = refreshFavoriteBoard(boardRouteKey, now),
                failureMessage = null,
            )
        } catch (error: CancellationException) {
            // Rethrown before the Throwable catch below, so coroutine cancellation propagates
            // instead of being reported as a board failure.
            throw error
        } catch (error: Throwable) {
            // Any other error becomes an outcome with zero new threads and a message instead of
            // propagating.
            FavoriteBoardRefreshOutcome(
                boardId = boardId,
                boardName = boardName,
                newThreadCount = 0,
                failureMessage = error.toFavoriteRefreshFailureMessage(),
            )
        }
    }

    suspend fun getSiblingThreadRouteKey(sourceThreadRouteKey: Long, targetThreadId: String): Long? = withContext(Dispatchers.IO) {
        database.threadDao().getSiblingThreadRouteKey(sourceThreadRouteKey, targetThreadId)
    }

}
