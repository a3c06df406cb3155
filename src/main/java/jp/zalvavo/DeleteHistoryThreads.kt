/*
 * Passes thread ids and the cache flag unchanged to the thread repository.
 */
package jp.zalvavo

/**
 * 履歴からスレッドを削除します。
 */
suspend fun deleteHistoryThreads(
    container: BsAppContainer,
    threadIds: List<String>,
    deleteCache: Boolean,
) {
    container.threadRepository.deleteHistoryThreads(threadIds, deleteCache)
}
