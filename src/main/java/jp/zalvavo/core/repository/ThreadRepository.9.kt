package jp.zalvavo.core.repository

import androidx.room.withTransaction
import jp.zalvavo.core.database.v2.V2Database
import jp.zalvavo.core.network.HtmlPage
import jp.zalvavo.core.parser.ExtractedResponse
import jp.zalvavo.core.parser.ParserHtmlSupport
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.jsoup.nodes.Document

class ThreadRepository(
    internal val database: V2Database,
    internal val boardRelocation: ThreadBoardRelocation
) {
    enum class ResponseFetchPriority(val order: Int) {
        Latest(0),
        OnAppear(1),
        Background(2)
    }

    private suspend fun fetchReaderPage(
        threadId: String,
        pageNo: Int,
        priority: ResponseFetchPriority,
        force: Boolean,
        source: String,
        targetResponseNo: Int?,
        minimumIntervalMillis: Long,
        allowAccessProbe: Boolean
    ): ReaderPageResult {
        return runReaderPageFetch(threadId, pageNo, priority, source) {
            withContext(Dispatchers.IO) {
                fetchReaderPageOnIo(
                    threadId = threadId,
                    allowAccessProbe = allowAccessProbe,
                    pageNo = pageNo,
                    force = force,
                    targetResponseNo = targetResponseNo,
                    source = source,
                    minimumIntervalMillis = minimumIntervalMillis
                )
            }
        }
    }

    // Appends "deleted" placeholders for every response number missing from the expected range.
    internal suspend fun fillDeletedResponsePlaceholders(
        threadId: String,
        pageNo: Int,
        url: String,
        extracted: List<ExtractedResponse>,
        source: String,
        expectedStartNo: Int? = null,
        expectedEndNo: Int? = null
    ): List<ExtractedResponse> {
        // Duplicates are dropped and the numbers sorted so that first and last are the lowest and
        // highest.
        val nos = extracted.map { it.responseNo }.distinct().sorted()
        // With no numbers, or a single number and no full expected range, there is no span to find
        // gaps in, so the input comes back unchanged.
        if (nos.isEmpty() || (nos.size < 2 && (expectedStartNo == null || expectedEndNo == null))) return extracted
        val start = expectedStartNo ?: nos.first()
        val end = expectedEndNo ?: nos.last()
        // An expected range whose end is before its start adds nothing.
        if (end < start) return extracted
        val known = nos.toSet()
        // Example: numbers 1, 2, 5 and no expected bounds give missing 3 and 4.
        val missing = (start..end).filter { it !in known }
        if (missing.isEmpty()) return extracted
        recordPageMissingResponsePlaceholders(threadId, pageNo, url, source, nos, missing)
        // Placeholders are appended after the extracted responses, so the result is not in number
        // order.
        return extracted + missing.map {
            ExtractedResponse(
                threadId = threadId,
                responseNo = it,
                authorName = null,
                authorId = null,
                body = "この投稿は削除されました",
                deleted = true,
                sourcePageNo = pageNo
            )
        }
    }

    private suspend fun responseFetchSnapshot(threadId: String): ResponseFetchSnapshot {
        val thread = database.threadDao().getThread(threadId)
        val loadedNos = database.threadDao().getResponseNumbersSnapshot(threadId)
        return responseFetchSnapshot(thread?.totalResponses, loadedNos)
    }

    private fun responseFetchSnapshot(knownTotal: Int?, loadedNos: List<Int>): ResponseFetchSnapshot {
        // With no known total, the highest loaded number is used, and 0 when nothing is loaded.
        val total = knownTotal ?: loadedNos.maxOrNull() ?: 0
        return ResponseFetchSnapshot(
            total = total,
            loadedCount = loadedNos.size,
            loadedMin = loadedNos.minOrNull(),
            loadedMax = loadedNos.maxOrNull(),
            contiguousHead = loadedNos.contiguousHeadLast(),
            contiguousTail = loadedNos.contiguousTailFirst()
        )
    }

    internal suspend fun migrateThreadIdIfChanged(requestedThreadId: String, page: HtmlPage, document: Document): String {
        // The document's canonical id wins, then an id from the URL; if neither is found, the
        // requested id is kept.
        val canonicalId = ParserHtmlSupport.extractCanonicalThreadId(page.url, document)
            ?: ParserHtmlSupport.extractThreadId(page.url)
            ?: return requestedThreadId
        // When the id is unchanged, only a board relocation can apply, and it runs in one
        // transaction.
        if (canonicalId == requestedThreadId) {
            boardRelocation.prepareFromReader(requestedThreadId, page)?.let { move ->
                database.withTransaction {
                    boardRelocation.apply(listOf(move))
                }
            }
            return requestedThreadId
        }
        val canonicalMove = boardRelocation.prepareCanonical(requestedThreadId, canonicalId, page)
        migrateThreadRecords(
            canonicalMove = canonicalMove,
            oldThreadId = requestedThreadId,
            newThreadId = canonicalId,
            canonicalUrl = ParserHtmlSupport.normalizeThreadUrl(page.url),
            requestedUrl = page.requestedUrl,
            effectiveUrl = page.url
        )
        return canonicalId
    }

}
