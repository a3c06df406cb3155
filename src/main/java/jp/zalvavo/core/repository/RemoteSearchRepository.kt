/*
 * Runs remote searches against bakusai for a locally stored board and turns a chosen hit into a
 * local thread reference. request builds a normalized request from a stored board route. search
 * fetches and parses one result page, sending a form POST for the first page and a GET for later
 * cursors. openHit checks the hit against the request, tries to resolve the matched response
 * number, then records board and thread in one database transaction. Parse and resolution failures
 * go to the debug sink, and cancellation is always rethrown.
 */
package jp.zalvavo.core.repository

import androidx.room.withTransaction
import java.net.URI
import java.util.concurrent.CancellationException
import jp.zalvavo.core.database.ThreadEntity
import jp.zalvavo.core.database.v2.SourceRoute
import jp.zalvavo.core.database.v2.V2Database
import jp.zalvavo.core.debug.DebugEventSink
import jp.zalvavo.core.debug.NoOpDebugEventSink
import jp.zalvavo.core.model.RemoteSearchHit
import jp.zalvavo.core.model.RemoteSearchOpenResult
import jp.zalvavo.core.model.RemoteSearchOptions
import jp.zalvavo.core.model.RemoteSearchPage
import jp.zalvavo.core.model.RemoteSearchRequest
import jp.zalvavo.core.model.SearchPageCursor
import jp.zalvavo.core.model.SearchScope
import jp.zalvavo.core.network.HtmlFetcher
import jp.zalvavo.core.parser.RemoteSearchParser
import jp.zalvavo.core.parser.safeSearchRoute
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

class RemoteSearchRepository(
    private val database: V2Database,
    private val fetcher: HtmlFetcher,
    private val parser: RemoteSearchParser = RemoteSearchParser(),
    private val debugEventSink: DebugEventSink = NoOpDebugEventSink(),
) {
    suspend fun request(boardRouteKey: Long, options: RemoteSearchOptions): RemoteSearchRequest {
        // An unknown board key makes error throw IllegalStateException with a message asking the
        // user to refresh the board list.
        val boardRoute = database.catalogDao().getRuntimeBoardRoute(boardRouteKey)
            ?: error("検索対象の板が見つかりません。板一覧を更新してください。")
        // The query is trimmed, so " abc " is stored as "abc" and the form fields are built from
        // the trimmed text.
        return RemoteSearchRequest(
            route = SourceRoute(
                source = "bakusai",
                acode = boardRoute.sourceAcode,
                ctrid = boardRoute.sourceCtrid,
                categoryId = boardRoute.categoryId,
                boardId = boardRoute.boardId,
            ),
            options = options.copy(query = options.query.trim()),
        )
    }

    suspend fun search(request: RemoteSearchRequest, cursor: SearchPageCursor? = null): RemoteSearchPage =
        withContext(Dispatchers.IO) {
            // A cursor for page 1 whose URL ends with /sch_result/ is treated like no cursor, so
            // the search form is posted again instead of fetching that URL.
            val page = if (cursor == null || cursor.page == 1 && cursor.url.endsWith("/sch_result/")) {
                fetcher.postForm(
                    url = "https://bakusai.com/sch_result/",
                    fields = request.formFields(),
                    referer = request.route.boardUrl(),
                )
            } else {
                // A later-page cursor is accepted only if the parser, rebuilding a cursor from its
                // URL for this request, returns an equal cursor; otherwise check throws before any
                // fetch.
                check(parser.searchCursor(cursor.url, request) == cursor) {
                    "検索ページへのリンクを確認できませんでした。"
                }
                fetcher.fetch(cursor.url, referer = request.route.boardUrl())
            }
            // Stops here if the coroutine was cancelled during the fetch, before any parsing work.
            coroutineContext.ensureActive()
            try {
                // Without a cursor the page number passed to the parser is 1, the same default
                // used in the debug fields.
                parser.parse(page, request, cursor?.page ?: 1)
            } catch (error: Exception) {
                // Cancellation passes straight through without being recorded as a parse failure.
                if (error is CancellationException) throw error
                debugEventSink.record(
                    event = "remote_search_parse_failed",
                    fields = mapOf(
                        "target" to request.options.target.formValue,
                        "scope" to request.options.scope.formValue,
                        "page" to (cursor?.page ?: 1),
                        "status" to page.statusCode,
                        "message" to error.message,
                    ),
                )
                // After the event is recorded, the original exception still reaches the caller.
                throw error
            }
        }

    suspend fun openHit(request: RemoteSearchRequest, hit: RemoteSearchHit): RemoteSearchOpenResult =
        withContext(Dispatchers.IO) {
            // The hit's route must round-trip unchanged through safeSearchRoute from its own
            // thread URL and share the request's acode and ctrid.
            check(safeSearchRoute(hit.route.threadUrl()) == hit.route) { "検索結果の移動先を確認できませんでした。" }
            check(hit.route.acode == request.route.acode && hit.route.ctrid == request.route.ctrid) {
                "検索結果の移動先を確認できませんでした。"
            }
            // With Area scope a hit may come from another board in the same area; any other scope
            // requires the request's board.
            check(
                request.options.scope == SearchScope.Area || hit.route.boardId == request.route.boardId,
            ) {
                "検索結果の移動先を確認できませんでした。"
            }

            var targetResNo: Int? = null
            var warning: String? = null
            // Response lookup is best effort: any non-cancellation failure is logged and leaves
            // targetResNo null, which sets the warning and opens the parent thread instead.
            hit.response?.let { responseSearchInfo ->
                try {
                    check(safeSearchRoute(responseSearchInfo.showUrl) == hit.route) {
                        "単レスURLが一致しません。"
                    }
                    val uri = URI(responseSearchInfo.showUrl)
                    // The first path segment must be thr_res_show, so a path such as
                    // /thr_res_show/x yields "thr_res_show".
                    check(uri.path.substringAfter('/').substringBefore('/') == "thr_res_show")
                    val showPage = fetcher.fetch(responseSearchInfo.showUrl, referer = request.route.boardUrl())
                    targetResNo = parser.resolveResponseNumber(showPage, hit)
                } catch (error: Exception) {
                    if (error is CancellationException) throw error
                    debugEventSink.record(
                        event = "remote_search_response_unresolved",
                        fields = mapOf("message" to error.message),
                    )
                }
                if (targetResNo == null) {
                    warning = "該当レスの位置を確認できなかったため、親スレッドを開きます。"
                }
            }
            coroutineContext.ensureActive()

            // prepare runs before the transaction; only apply runs inside it, with the board and
            // thread writes, so those writes commit or roll back together.
            val relocation = ThreadBoardRelocation(database, fetcher)
            // requireNotNull throws IllegalArgumentException if the hit route lacks a thread or
            // board id.
            val refreshedThread = ThreadEntity(
                threadId = requireNotNull(hit.route.threadId),
                boardId = requireNotNull(hit.route.boardId),
                title = hit.threadTitle,
                sourceUrl = hit.route.threadReadUrl(),
            )
            val relocations = relocation.prepare(listOf(refreshedThread))
            // The transaction's result is the value of ensureSearchThreadReference, its last
            // expression.
            val localThreadKey = database.withTransaction {
                relocation.apply(relocations)
                val board = database.catalogDao().getRuntimeBoardRouteBySource(
                    source = hit.route.source,
                    sourceAcode = hit.route.acode,
                    sourceCtrid = hit.route.ctrid,
                    sourceCategoryId = requireNotNull(hit.route.categoryId),
                    boardId = requireNotNull(hit.route.boardId),
                )
                // The lookup runs before ensureSearchBoardRoute, so the notice reflects whether
                // the board was already stored; it is added after any earlier warning on a new
                // line.
                if (board == null) {
                    warning = listOfNotNull(
                        warning,
                        "初めて開く板です。ホームの板更新で板一覧を補完できます。",
                    ).joinToString("\n")
                }
                database.catalogDao().ensureSearchBoardRoute(hit.route, hit.boardName, System.currentTimeMillis())
                database.threadDao().ensureSearchThreadReference(
                    route = hit.route,
                    title = hit.threadTitle,
                    totalResponses = hit.totalResponses,
                    viewCount = hit.viewCount,
                    now = System.currentTimeMillis(),
                )
            }
            // A null initialResponseNo means the thread opens without a target response.
            RemoteSearchOpenResult(
                threadId = requireNotNull(hit.route.threadId),
                threadTitle = hit.threadTitle,
                boardName = hit.boardName,
                threadRouteKey = localThreadKey,
                initialResponseNo = targetResNo,
                notice = warning,
            )
        }
}
