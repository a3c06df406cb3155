package jp.zalvavo.core.repository

import jp.zalvavo.core.database.v2.V2Database
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ThreadRepository(
    internal val database: V2Database
) {
    private enum class ResponseFetchPriority(val order: Int) {
        Latest(0),
        OnAppear(1),
        Background(2)
    }

    /**
     * 前後スレ情報が自分自身を指す場合、または 1000 レス到達で次スレが未設定の場合に、
     * 先頭ページを強制取得して関連情報を補う。
     */
    suspend fun supplementReaderRelations(threadId: String) {
        withContext(Dispatchers.IO) {
            val thread = database.threadDao().getThread(threadId) ?: return@withContext
            val totalResponses = thread.totalResponses ?: 0
            // A previous or next link that points back to this thread, or 1000+ responses with no
            // next thread, forces page 1 to be refetched to fill in the links.
            if (thread.previousThreadId == threadId || thread.nextThreadId == threadId ||
                (totalResponses >= 1_000 && thread.nextThreadId == null)
            ) {
                fetchReaderPage(
                    threadId = threadId,
                    pageNo = 1,
                    priority = ResponseFetchPriority.Background,
                    force = true,
                    source = "reader_relations"
                )
            }
        }
    }

    /**
     * 指定した先頭ページを OnAppear 優先度で取得し、挿入件数を返す。
     */
    suspend fun fetchNextHeadPage(threadId: String, nextPage: Int): Int {
        val result = fetchReaderPage(
            threadId = threadId,
            pageNo = nextPage,
            priority = ResponseFetchPriority.OnAppear,
            source = "reader_visible_page"
        )
        return result.inserted
    }

    /**
     * 最新ページ基準の論理ページ page を先頭ページ番号へ変換し、fetchNextHeadPage で取得する。
     */
    suspend fun fetchOlderLatestPage(threadId: String, page: Int): Int = withContext(Dispatchers.IO) {
        val thread = database.threadDao().getThread(threadId)
        val knownTotal = thread?.totalResponses ?: 0
        // An unknown or zero total is passed as 1.
        val targetHeadPage = latestLogicalPageToHeadPage(knownTotal.coerceAtLeast(1), page)
        fetchNextHeadPage(threadId, targetHeadPage)
    }

    /**
     * 未取得ページを最大 20 回まで 1 ページずつ取得する。挿入があればその件数を返し、
     * 取得後も同じページが未取得のままなら 0 を返す。
     */
    suspend fun supplementReaderResponses(threadId: String, latestFirst: Boolean = false): Int = withContext(Dispatchers.IO) {
        var guard = 0
        // The guard caps the loop at 20 fetches. It can only advance when a fetch inserts nothing
        // but the target page no longer counts as missing.
        while (guard < 20) {
            // The thread and its response numbers are reread on every pass because the previous
            // fetch may have changed them.
            val thread = database.threadDao().getThread(threadId) ?: return@withContext 0
            val existingNos = database.threadDao().getResponseNumbersSnapshot(threadId)
            val lastFetched = (thread.totalResponses ?: 0)
            val targetPage = readerMissingPages(
                lastFetched,
                existingNos.toSet(),
                latestFirst
            ).firstOrNull() ?: return@withContext 0
            val result = fetchReaderPage(
                threadId = threadId,
                pageNo = targetPage,
                priority = ResponseFetchPriority.Background,
                force = false,
                source = "reader_supplement"
            )
            val inserted = result.inserted
            if (inserted > 0) return@withContext inserted
            val afterExisting = database.threadDao().getResponseNumbersSnapshot(threadId).toSet()
            val stillMissing = readerMissingPages(lastFetched, afterExisting, latestFirst)
            // Nothing was inserted and the same page is still missing, so another pass would
            // target it again. Returning 0 here stops that instead of repeating the fetch.
            if (targetPage in stillMissing) return@withContext 0
            guard++
        }
        0
    }

    suspend fun fetchResponsePage(threadId: String, responseNo: Int): Int {
        // Numbers outside 1..1000 return 0 without any fetch.
        if (responseNo !in 1..1000) return 0
        val pageNo = readerPage(responseNo)
        val result = fetchReaderPage(
            threadId = threadId,
            pageNo = pageNo,
            priority = ResponseFetchPriority.OnAppear,
            source = "reader_response",
            responseNo = responseNo
        )
        return result.inserted
    }

    private suspend fun runReaderPageFetch(
        threadId: String,
        pageNo: Int,
        priority: ResponseFetchPriority,
        source: String,
        block: suspend () -> ReaderPageResult
    ): ReaderPageResult {
        // Only OnAppear fetches take the keyed path, where requests for the same head page share
        // the key "head_page:N". Other priorities run directly.
        if (priority != ResponseFetchPriority.OnAppear) {
            return runThreadResponseFetch(threadId, priority, source, block)
        }
        return runDedupedThreadResponseFetch(
            threadId = threadId,
            priority = priority,
            source = source,
            fetchKey = "head_page:$pageNo",
            fallback = { ReaderPageResult(threadId) },
            block = block
        )
    }
}
