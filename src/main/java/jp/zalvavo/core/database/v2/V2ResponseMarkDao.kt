package jp.zalvavo.core.database.v2

import jp.zalvavo.core.model.ResponseMarkColor
import kotlinx.coroutines.flow.Flow

/**
 * Response marks, addressed by the thread's source id; the open members run inside one
 * transaction in the generated code.
 */
abstract class V2ResponseMarkDao {
    /** Returns false when no thread has this id. */
    open suspend fun setMark(
        threadId: String,
        responseNo: Int,
        color: ResponseMarkColor,
        now: Long,
    ): Boolean {
        val threadKey = findThreadKey(threadId) ?: return false
        upsert(V2ResponseMarkEntity(threadKey, responseNo, color.token, now))
        return true
    }

    /** Keeps a stored mark that is as new as the restored one. */
    open suspend fun restoreMark(
        threadId: String,
        responseNo: Int,
        color: ResponseMarkColor,
        updatedAt: Long,
    ): Boolean {
        val threadKey = findThreadKey(threadId) ?: return false
        val existing = getMark(threadKey, responseNo)
        if (existing != null && existing.updatedAt >= updatedAt) return false
        upsert(V2ResponseMarkEntity(threadKey, responseNo, color.token, updatedAt))
        return true
    }

    /** Moves the old thread's marks to the new thread; the newer mark of a response wins. */
    open suspend fun mergeMarks(oldThreadId: String, newThreadId: String) {
        val oldKey = findThreadKey(oldThreadId) ?: return
        val newKey = findThreadKey(newThreadId) ?: return
        if (oldKey == newKey) return
        getMarks(oldThreadId).forEach { mark ->
            val existing = getMark(newKey, mark.responseNo)
            if (existing == null || existing.updatedAt < mark.updatedAt) {
                upsert(mark.copy(threadKey = newKey))
            }
            delete(oldKey, mark.responseNo)
        }
    }

    /** Does nothing when no thread has this id. */
    open suspend fun delete(threadId: String, responseNo: Int) {
        val threadKey = findThreadKey(threadId) ?: return
        delete(threadKey, responseNo)
    }

    protected abstract suspend fun upsert(mark: V2ResponseMarkEntity)

    abstract fun observeMarks(threadId: String): Flow<List<V2ResponseMarkEntity>>

    abstract suspend fun getMarks(threadId: String): List<V2ResponseMarkEntity>

    protected abstract suspend fun findThreadKey(threadId: String): Long?

    protected abstract suspend fun getMark(threadKey: Long, responseNo: Int): V2ResponseMarkEntity?

    protected abstract suspend fun latestTimestamp(threadKey: Long): Long?

    abstract suspend fun deleteMarksForThreads(threadIds: List<String>)

    protected abstract suspend fun delete(threadKey: Long, responseNo: Int)
}
