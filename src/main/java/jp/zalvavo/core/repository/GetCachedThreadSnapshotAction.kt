package jp.zalvavo.core.repository

internal class GetCachedThreadSnapshotAction(
    private val repository: ThreadRepository,
    private val threadId: String,
) {
    suspend operator fun invoke(): ThreadRepository.CachedThreadSnapshot {
        val responses = repository.database.threadDao().getResponsesSnapshot(threadId)
        // May be null, leaving totalReplies null and hasNext false.
        val thread = repository.database.threadDao().getThread(threadId)
        // 1000 or more cached responses counts as a full page; hasNext also needs a recorded next
        // thread.
        val hasFullPage = responses.size >= 1000
        return ThreadRepository.CachedThreadSnapshot(
            responses = responses,
            anchors = repository.database.threadDao().getAnchorsSnapshot(threadId),
            cachedReplies = responses.size,
            totalReplies = thread?.totalResponses,
            hasFullPage = hasFullPage,
            hasNext = hasFullPage && thread?.nextThreadId != null,
            initialScrollResponse = repository.database.threadDao().getReaderPosition(threadId)?.lastViewedResponseNo,
        )
    }
}
