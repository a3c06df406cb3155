/*
 * Loads the thread-list pages of one board so that callers asking for the same page at the same
 * time share one sync. load decides whether the requested page and the page after it need a
 * refresh. It then either awaits a sync launched by start or answers from threads already stored.
 * start runs repository.syncThreadList in this session's own scope and completes one deferred per
 * page. The pending map and the emptyPages set are updated on Dispatchers.Main.immediate inside
 * the sync callback, and close cancels this session's syncs.
 */
package jp.zalvavo.feature.threadlist

import java.util.LinkedHashMap
import java.util.LinkedHashSet
import java.util.concurrent.CancellationException
import jp.zalvavo.core.network.PageRange
import jp.zalvavo.core.repository.ThreadRepository
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ThreadListLoadSession(
    parent: CoroutineScope,
    private val repository: ThreadRepository,
    private val boardRouteKey: Long,
) {
    /**
     * A SupervisorJob under the parent's Job lets one failed sync leave the others running, and
     * lets close cancel only this session.
     */
    private val job = SupervisorJob(parent.coroutineContext[Job])
    private val scope = CoroutineScope(parent.coroutineContext + job)
    /**
     * Holds the in-flight result for each page, so a second request for a page awaits it instead
     * of syncing again.
     */
    private val pending = LinkedHashMap<Int, CompletableDeferred<Int>>()
    private val emptyPages = LinkedHashSet<Int>()

    /**
     * Returns the count reported by a sync, or 1 or 0 for whether stored threads exist when no
     * refresh is needed.
     */
    suspend fun load(page: Int, force: Boolean = false): Int {
        pending[page]?.let { return it.await() }

        val refreshCurrent = force ||
            page !in emptyPages &&
            repository.shouldRefreshThreadListPage(boardRouteKey, page)
        val nextPage = page + 1
        // The nextPage > page test rejects overflow: for page Int.MAX_VALUE, nextPage wraps
        // negative and no prefetch happens.
        val refreshNext = nextPage > page &&
            nextPage !in pending &&
            nextPage !in emptyPages &&
            repository.shouldRefreshThreadListPage(boardRouteKey, nextPage)

        // 判定の suspend 中に状態が変わりうるため、値を確定させる直前に再判定する。
        pending[page]?.let { return it.await() }

        if (refreshCurrent) {
            // For example, load(3) with both flags set syncs PageRange(3, 4) once but awaits only
            // page 3.
            val pages = if (refreshNext && nextPage !in pending) listOf(page, nextPage) else listOf(page)
            return start(pages).getValue(page).await()
        }

        val currentHasThreads = repository.hasThreadsForPage(boardRouteKey, page)
        // The next page is prefetched only behind a page that has threads, and nobody awaits that
        // prefetch.
        if (currentHasThreads && refreshNext && nextPage !in pending) {
            start(listOf(nextPage))
        }
        return if (currentHasThreads) 1 else 0
    }

    private fun start(pages: List<Int>): Map<Int, CompletableDeferred<Int>> {
        val deferreds = pages.associateWith { CompletableDeferred<Int>() }
        pending += deferreds
        scope.launch {
            try {
                repository.syncThreadList(boardRouteKey, PageRange(pages.first(), pages.last())) { page, count ->
                    // pending / emptyPages / Deferred の完了を Main で直列化する。
                    withContext(Dispatchers.Main.immediate) {
                        if (count == 0) {
                            emptyPages += page
                        } else {
                            emptyPages -= page
                        }
                        deferreds.getValue(page).complete(count)
                        // The identity check keeps a newer deferred registered for the same page
                        // in place.
                        if (pending[page] === deferreds[page]) pending.remove(page)
                    }
                }
            } catch (error: Exception) {
                // Fails every deferred not yet completed, then rethrows cancellation so the
                // coroutine still ends as cancelled.
                deferreds.values.forEach { it.completeExceptionally(error) }
                if (error is CancellationException) throw error
            } finally {
                // Pages the sync never reported are cancelled, so no caller awaits them forever.
                deferreds.forEach { (page, deferred) ->
                    if (!deferred.isCompleted) deferred.cancel()
                    if (pending[page] === deferred) pending.remove(page)
                }
            }
        }
        return deferreds
    }

    fun close() {
        job.cancel()
    }
}
