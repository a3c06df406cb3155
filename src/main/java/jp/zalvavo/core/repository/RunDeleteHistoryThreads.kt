/*
 * Deletes history rows for the given threads; with deleteCache it also clears their positions,
 * boundaries, marks, anchors and responses in one transaction. That job runs after the last
 * reader-position and response-mark writes and becomes the new tail of both chains.
 */
package jp.zalvavo.core.repository

import androidx.room.withTransaction
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async

internal suspend fun ThreadRepository.runDeleteHistoryThreads(
    threadIds: List<String>,
    deleteCache: Boolean,
) {
    if (threadIds.isEmpty()) return
    if (!deleteCache) {
        database.withTransaction { database.threadDao().deleteHistoryThreads(threadIds) }
        return
    }
    // Chain behind pending reader position and mark writes so they cannot re-create deleted rows.
    val job = synchronized(readerPositionWriteLock) {
        synchronized(responseMarkWriteLock) {
            val previousReaderPositionWrite = lastReaderPositionWrite
            val previousResponseMarkWrite = lastResponseMarkWrite
            // LAZY start lets the job be published as both tails before it begins.
            readerPositionScope.async(start = CoroutineStart.LAZY) {
                previousReaderPositionWrite?.join()
                previousResponseMarkWrite?.join()
                database.withTransaction {
                    database.threadDao().deleteHistoryThreads(threadIds)
                    database.threadDao().deleteReaderPositionsForThreads(threadIds)
                    database.threadDao().deleteResponseBoundariesForThreads(threadIds)
                    database.responseMarkDao().deleteMarksForThreads(threadIds)
                    database.threadDao().deleteAnchorsForThreads(threadIds)
                    database.threadDao().deleteResponsesForThreads(threadIds)
                }
            }.also {
                lastReaderPositionWrite = it
                lastResponseMarkWrite = it
                it.start()
            }
        }
    }
    // Await rethrows any transaction failure to the caller.
    job.await()
}
