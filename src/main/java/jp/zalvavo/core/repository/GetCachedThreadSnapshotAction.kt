/*
 * Reads a thread's cached responses, anchors, thread row and reader position through the thread
 * DAO, and combines them into one snapshot.
 */
package jp.zalvavo.core.repository

internal class GetCachedThreadSnapshotAction(
    private val repository: ThreadRepository,
    private val threadId: String,
) {
    suspend operator fun invoke(): ThreadRepository.CachedThreadSnapshot {
        val responses = repository.database.threadDao().getResponsesSnapshot(threadId)
        val thread = repository.database.threadDao().getThread(threadId)
        // A thread counts as fully fetched at 1000 cached rows. With 999 rows both flags are
        // false, and with 1000 rows the thread can freeze only if it has a next thread. If the
        // thread row is missing, canFreezeAtEnd is false and the known total is null.
        val hasFullPage = responses.size >= 1000
        return ThreadRepository.CachedThreadSnapshot(
            responseRows = responses,
            anchorRows = repository.database.threadDao().getAnchorsSnapshot(threadId),
            responseCount = responses.size,
            knownTotalResponses = thread?.totalResponses,
            isFullFetched = hasFullPage,
            canFreezeAtEnd = hasFullPage && thread?.nextThreadId != null,
            lastViewedResponseNo = repository.database.threadDao().getReaderPosition(threadId)?.lastViewedResponseNo,
        )
    }
}
