package jp.zalvavo.core.repository

import java.util.concurrent.ConcurrentHashMap
import jp.zalvavo.core.database.v2.V2Database
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ThreadRepository internal constructor(
    private val database: V2Database
) {
    private val readerAccessProbeThreads = ConcurrentHashMap.newKeySet<String>()
    private val readerAccessRetryAtMillis = ConcurrentHashMap<String, Long>()

    internal enum class ResponseFetchPriority(val order: Int) {
        Latest(0),
        OnAppear(1),
        Background(2)
    }

    // Reloads the reader's response pages for a thread and reports each freshly saved page.
    // Returns the number of inserted responses.
    suspend fun refreshReaderResponses(
        threadId: String,
        latestFirst: Boolean,
        visibleResponseNos: List<Int>,
        onFreshPageSaved: (suspend (Int, Int) -> Unit)?
    ): Int {
        // The probe flag is captured once; the same value decides both cleanup steps below, so
        // only the call that began a probe clears its state.
        val accessProbe = beginReaderAccessProbe(threadId)
        try {
            val result = withContext(Dispatchers.IO) {
                val thread = database.threadDao().getThread(threadId) ?: return@withContext 0
                val responseNumbers = database.threadDao().getResponseNumbersSnapshot(threadId)
                // Cached numbers can run ahead of the stored total, e.g. total null with responses
                // up to 1200 gives 1200.
                val knownTotal = max(thread.totalResponses ?: 0, responseNumbers.maxOrNull() ?: 0)
                // Nothing cached and no visible response in the first 1000: load the initial window.
                val initialLoad = responseNumbers.isEmpty() && visibleResponseNos.none { it in 1..1000 }
                val pages = if (initialLoad) {
                    readerInitialWindowPages(knownTotal, latestFirst)
                } else {
                    readerRefreshPages(knownTotal, responseNumbers.toSet(), visibleResponseNos, latestFirst)
                }
                val headPage = pages.first()
                recordResponseFetchPlan(
                    threadId,
                    "reader_refresh",
                    thread.sourceUrl,
                    "head",
                    headPage,
                    pages.size,
                    responseFetchSnapshot(thread.totalResponses, responseNumbers)
                )
                val headResult = fetchReaderPage(
                    threadId,
                    headPage,
                    ResponseFetchPriority.Latest,
                    true,
                    "reader_refresh",
                    accessProbe = accessProbe
                )
                // The fetch may return a different thread id, so later fetches and total lookups
                // follow currentThreadId rather than threadId.
                val refreshedTotal = database.threadDao().getThread(headResult.threadId)?.totalResponses ?: knownTotal
                if (initialLoad) {
                    onFreshPageSaved?.invoke(headPage, refreshedTotal)
                }
                // Uses the larger total, so a stale refreshed total cannot pull the latest page
                // backwards.
                val latestPage = readerPage(max(knownTotal, refreshedTotal))
                var currentThreadId = headResult.threadId
                var inserted = headResult.inserted

                if (initialLoad) {
                    // The window is recomputed with the refreshed total; the head page was already
                    // fetched and reported, so it is skipped.
                    for (page in readerInitialWindowPages(max(knownTotal, refreshedTotal), latestFirst)) {
                        if (page == headPage) continue
                        val pageResult = fetchReaderPage(
                            currentThreadId,
                            page,
                            ResponseFetchPriority.Latest,
                            source = "reader_refresh",
                            accessProbe = accessProbe
                        )
                        currentThreadId = pageResult.threadId
                        inserted += pageResult.inserted
                        if (onFreshPageSaved != null) {
                            // The total is re-read per page because each save can raise it;
                            // otherwise it falls back to refreshedTotal.
                            val pageTotal = database.threadDao().getThread(currentThreadId)?.totalResponses ?: refreshedTotal
                            onFreshPageSaved(page, pageTotal)
                        }
                    }
                    return@withContext inserted
                }

                // When the head page already is the latest page, it is not fetched twice.
                if (latestPage != headPage) {
                    val latestResult = fetchReaderPage(
                        currentThreadId,
                        latestPage,
                        ResponseFetchPriority.Latest,
                        true,
                        "reader_refresh",
                        accessProbe = accessProbe
                    )
                    currentThreadId = latestResult.threadId
                    inserted += latestResult.inserted
                }
                for (page in readerAdjacentPages(headPage, max(knownTotal, refreshedTotal))) {
                    if (page == latestPage) continue
                    val pageResult = fetchReaderPage(
                        currentThreadId,
                        page,
                        ResponseFetchPriority.Latest,
                        source = "reader_refresh",
                        accessProbe = accessProbe
                    )
                    currentThreadId = pageResult.threadId
                    inserted += pageResult.inserted
                }
                inserted
            }
            // The retry time is cleared only after the whole refresh succeeds; an exception leaves
            // it in place.
            if (accessProbe) {
                readerAccessRetryAtMillis.remove(threadId)
            }
            return result
        } finally {
            // Runs on failure and cancellation too, so the thread never stays marked as probing.
            if (accessProbe) {
                readerAccessProbeThreads.remove(threadId)
            }
        }
    }
}
