/*
 * Deletes the listed history threads, and their cache too when deleteCache is set.
 */
package jp.zalvavo

private suspend fun deleteHistoryThreadsFromContainer(
    appContainer: BsAppContainer,
    threadIds: List<String>,
    deleteCache: Boolean,
) {
    // Unlike the toggle helpers, any exception here reaches the caller.
    appContainer.threadRepository.deleteHistoryThreads(threadIds, deleteCache)
}
