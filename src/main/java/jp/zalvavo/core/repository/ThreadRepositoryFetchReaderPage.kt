/*
 * Fetches one page of a thread's responses for the reader. It checks whether the fetch should be
 * refused or skipped, fetches the page, checks what came back and merges it into the database.
 * `run` first refuses while an access-retry entry for the thread is pending. It then skips when
 * the page range or the target response is already stored, unless `force` is set. Otherwise it
 * spaces requests per thread using `readerPageFinishedAtNanos`, follows any thread id migration,
 * and extracts responses. It tells a confirmed empty page apart from a failed extract. Valid
 * results get deleted-response placeholders, are merged, and may raise the stored response total.
 */
package jp.zalvavo.core.repository

import jp.zalvavo.core.debug.classifyDebugHtml
import jp.zalvavo.core.parser.ParserHtmlSupport
import kotlinx.coroutines.delay

internal class ThreadRepositoryFetchReaderPage(
    private val repository: ThreadRepository,
    private val threadId: String,
    private val allowAccessProbe: Boolean,
    private val pageNo: Int,
    private val force: Boolean,
    private val targetResponseNo: Int?,
    private val source: String,
    private val minimumIntervalMillis: Long,
) {
    suspend fun run(): ThreadRepository.ReaderPageResult {
        // The gate applies only while an entry exists. With probing allowed and no time remaining,
        // the fetch goes ahead as a probe.
        if (repository.readerAccessRetryAtMillis.containsKey(threadId)) {
            val remaining = repository.readerAccessRetryRemainingMillis(threadId)
            // 本文アクセス拒否後は猶予時間内の再取得を行わない。
            if (remaining > 0 || !allowAccessProbe) {
                error("スレッド本文の取得が一時的に拒否されました。時間をおいて再取得してください。")
            }
        }
        val thread = repository.database.threadDao().getThread(threadId) ?: return ThreadRepository.ReaderPageResult(threadId)
        val localResponseNos = repository.database.threadDao().getResponseNumbersSnapshot(threadId)
        // Takes the larger of the stored total and the highest local number. For example, a null
        // total with a local maximum of 73 gives 73.
        val knownTotal = maxOf(thread.totalResponses ?: 0, localResponseNos.maxOrNull() ?: 0)
        val startResponse = repository.headPageStartResponse(pageNo)
        // If the known total has not reached this page's start, the end falls back to pageNo*50,
        // so page 3 ends at 150.
        val endResponse = if (knownTotal >= startResponse) repository.headPageEndResponse(knownTotal, pageNo) else pageNo * 50
        // The fetch is skipped if the whole range is loaded or the requested response is already
        // stored. `force` bypasses both checks.
        if (!force &&
            (with(repository) { localResponseNos.hasLoadedResponseRange(startResponse, endResponse) } || targetResponseNo?.let(localResponseNos::contains) == true)
        ) {
            val snapshot = repository.responseFetchSnapshot(thread.totalResponses, localResponseNos)
            repository.recordResponseFetchGateSkip(threadId, source, "page_already_loaded", pageNo, snapshot)
            return ThreadRepository.ReaderPageResult(threadId)
        }
        val normalizedSourceUrl = ParserHtmlSupport.normalizeThreadUrl(thread.sourceUrl)
        val latestUrl = repository.buildThreadPageUrl(normalizedSourceUrl, pageNo)
        val previousUrl = (pageNo - 1).takeIf { it > 0 }?.let { repository.buildThreadPageUrl(normalizedSourceUrl, it) }
        repository.recordResponseFetchAttempt(threadId, source, "head", latestUrl, previousUrl, pageNo, startPage = pageNo, pageCount = 1)
        // 同一スレッドの前回取得完了から最小間隔を空ける。
        repository.readerPageFinishedAtNanos[threadId]?.let { finishedAt ->
            val waitMillis = minimumIntervalMillis - ((System.nanoTime() - finishedAt) / 1_000_000L)
            // The wait is the minimum interval minus the milliseconds elapsed. For example, 1500
            // minus 400 elapsed delays 1100 ms.
            if (waitMillis > 0) delay(waitMillis)
        }
        val pageResponse = try {
            repository.fetchThreadPage(threadId, latestUrl, previousUrl)
        } finally {
            // Stamped in `finally`, so failed fetches also push back the next attempt.
            repository.readerPageFinishedAtNanos[threadId] = System.nanoTime()
        }
        val doc = org.jsoup.Jsoup.parse(pageResponse.body, pageResponse.url)
        val effectiveThreadId = repository.migrateThreadIdIfChanged(threadId, pageResponse, doc)
        // Copies the stamp to the migrated id, so spacing carries over when the thread id changes.
        repository.readerPageFinishedAtNanos[effectiveThreadId] = repository.readerPageFinishedAtNanos[threadId] ?: System.nanoTime()
        val items = repository.responseExtractor.extract(pageResponse.url, pageResponse.body, doc)
        // A page counts as confirmed empty only if nothing was known locally and no response was
        // targeted. The database must also still show a zero total and no responses, and
        // `EmptyThreadPage` must agree.
        val confirmedEmptyPage = if (items.isEmpty() && knownTotal == 0 && targetResponseNo == null) {
            val currentThread = repository.database.threadDao().getThread(effectiveThreadId)
            currentThread != null &&
                (currentThread.totalResponses ?: 0) == 0 &&
                repository.database.threadDao().countResponses(effectiveThreadId) == 0 &&
                EmptyThreadPage.isConfirmed(currentThread.sourceUrl, pageResponse, pageNo, doc)
        } else {
            false
        }
        if (items.isEmpty()) {
            val reason = if (confirmedEmptyPage) {
                "thread_detail_confirmed_empty"
            } else {
                "thread_detail_empty_extract"
            }
            repository.recordEmptyResponseExtract(
                reason, effectiveThreadId, pageResponse.url, pageResponse.statusCode, pageResponse.body, pageNo,
                mode = "head", source = source, referer = previousUrl, startPage = pageNo, pageCount = 1,
            )
            // 0件取得時だけHTML全文で拒否表示を判定する。
            if (with(repository) { classifyDebugHtml(pageResponse.body).isThreadAccessBlocked() }) {
                repository.rejectReaderAccess(threadId, effectiveThreadId)
            }
            // A confirmed empty page is not an error, so it continues to recording and the total
            // update.
            if (!confirmedEmptyPage) error("レス本文を取得できませんでした。更新ボタンで再試行してください。")
        }
        repository.recordResponseExtractResult(
            effectiveThreadId, source, "head", pageResponse.url, pageResponse.statusCode, pageResponse.body, pageNo,
            referer = previousUrl, extracted = items,
        )
        // If no extracted response falls between the page start and pageNo*50, the page is treated
        // as misaligned and nothing is merged.
        if (!confirmedEmptyPage && items.none { it.responseNo in startResponse..(pageNo * 50) }) {
            repository.recordMissingResponseOutOfPageRange(effectiveThreadId, targetResponseNo ?: startResponse, pageNo, pageResponse.url, items.map { it.responseNo })
            error("取得したレスのページ位置が一致しません。更新ボタンで再試行してください。")
        }
        val canFillDeletedInPage = knownTotal >= startResponse
        // This stays null when the known total is below the page start, which leaves the
        // placeholder end unbounded.
        val fillDeletedEnd = knownTotal.takeIf { canFillDeletedInPage }?.let { repository.headPageEndResponse(it, pageNo) }
        val completeItems = repository.fillDeletedResponsePlaceholders(effectiveThreadId, pageNo, pageResponse.url, items, source, startResponse, fillDeletedEnd)
        val inserted = repository.mergeFetchedResponses(effectiveThreadId, completeItems, source, "head", pageNo, 1)
        repository.updateThreadTitleFromHtmlIfNeeded(effectiveThreadId, doc)
        try {
            repository.mergeThreadRelations(effectiveThreadId, doc)
        } catch (error: Exception) {
            // Cancellation is rethrown so the coroutine stops instead of being logged as a
            // relation failure.
            if (error is java.util.concurrent.CancellationException) throw error
            repository.debugEventSink.record("thread_relations_update_failed", mapOf("threadId" to effectiveThreadId, "message" to error.message))
        }
        // A next page is assumed only when at least 40 items were extracted and a link to pageNo+1
        // exists.
        val hasNextPage = items.size >= 40 && ParserHtmlSupport.hasThreadPagingLinkToPage(pageResponse.url, doc, pageNo + 1)
        val totalFromReply = ParserHtmlSupport.extractThreadResponseCount(doc) ?: 0
        // A next page implies at least pageNo*50+1 responses, capped at 1000. For example, page 2
        // gives 101.
        val totalFromPaging = if (hasNextPage) (pageNo * 50 + 1).coerceAtMost(1000) else 0
        val inferredTotal = maxOf(totalFromReply, totalFromPaging)
        val latestThread = repository.database.threadDao().getThread(effectiveThreadId)
        // The stored total is only ever raised. The exception is a confirmed empty page, which
        // writes a value when the total was null.
        if (latestThread != null &&
            (inferredTotal > (latestThread.totalResponses ?: 0) ||
                (confirmedEmptyPage && latestThread.totalResponses == null))
        ) {
            repository.database.threadDao().upsertThreads(listOf(latestThread.copy(totalResponses = inferredTotal)))
        }
        // Publishes the mapping from the requested id to the effective id. The result carries the
        // effective id and the inserted count.
        repository.publishReaderIdentity(threadId, effectiveThreadId)
        return ThreadRepository.ReaderPageResult(effectiveThreadId, inserted)
    }
}
