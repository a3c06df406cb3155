package jp.zalvavo.core.database.v2

import jp.zalvavo.core.database.FavoriteThreadStateEntity
import jp.zalvavo.core.database.ThreadHistoryEntity
import kotlinx.coroutines.flow.Flow

/**
 * Read state and history of threads, addressed by the thread's source id; the open members run
 * inside one transaction in the generated code.
 */
abstract class V2RuntimeFavoriteDao {
    /** Stores the last read response as the thread's boundary; an unknown thread is skipped. */
    open suspend fun upsertThreadState(state: FavoriteThreadStateEntity) {
        val threadKey = findThreadKey(state.threadId) ?: return
        upsertResponseBoundary(
            V2ThreadResponseBoundaryEntity(threadKey, state.lastReadResponseNo, state.updatedAt),
        )
    }

    open suspend fun upsertThreadHistory(history: ThreadHistoryEntity) {
        upsertThreadHistory(history, null)
    }

    /** Uses the given route when it belongs to the thread, otherwise the thread's best route. */
    open suspend fun upsertThreadHistory(history: ThreadHistoryEntity, preferredThreadRouteKey: Long?) {
        val context = preferredThreadRouteKey?.let { findHistoryContextByRoute(history.threadId, it) }
            ?: findHistoryContext(history.threadId)
            ?: return
        upsertHistory(V2ThreadHistoryEntity(context.threadKey, context.threadRouteKey, history.lastOpenedAt))
    }

    protected abstract suspend fun upsertResponseBoundary(boundary: V2ThreadResponseBoundaryEntity)

    protected abstract suspend fun upsertHistory(history: V2ThreadHistoryEntity)

    abstract suspend fun unreadFavoriteCount(): Int

    abstract suspend fun getThreadState(threadId: String): FavoriteThreadStateEntity?

    abstract fun observeThreadState(threadId: String): Flow<FavoriteThreadStateEntity?>

    protected abstract suspend fun findThreadKey(threadId: String): Long?

    protected abstract suspend fun findHistoryContext(threadId: String): V2RuntimeHistoryContext?

    protected abstract suspend fun findHistoryContextByRoute(threadId: String, threadRouteKey: Long): V2RuntimeHistoryContext?

    abstract suspend fun deleteThreadState(threadId: String)
}
