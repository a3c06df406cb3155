/*
 * Records how far one favorites list page got so a failure can be explained. The caller passes the
 * response to onResponse, then the extracted thread count to onExtracted; both throw
 * IllegalStateException when the page is unusable, and failure wraps any exception with the
 * current phase, page number, URLs and response facts.
 */
package jp.zalvavo.core.repository

import jp.zalvavo.core.debug.classifyDebugHtml
import jp.zalvavo.core.network.HtmlPage
import org.jsoup.Jsoup

internal class FavoriteRefreshPageDiagnostics(
    private val pageNumber: Int,
    private val requestedUrl: String,
) {
    /**
     * Stays at the first step until a response arrives, so failures before then blame
     * communication.
     */
    private var phase = "通信"
    private var response: HtmlPage? = null
    private var extractedCount: Int? = null

    fun onResponse(page: HtmlPage) {
        // Stored before the checks so failure can still report a rejected response.
        response = page
        phase = "HTTP応答の確認"
        if (page.statusCode !in 200..299) {
            error("HTTP ${page.statusCode}：一覧の取得に失敗しました")
        }
        val title = Regex("""<title[^>]*>(.*?)</title>""", setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL))
            .find(page.body)
            ?.groupValues
            ?.get(1)
            .orEmpty()
            .trim()
        // Both full-width and ASCII bar separators are checked.
        if (title.startsWith("アクセスエラー｜") || title.startsWith("アクセスエラー|")) {
            error("アクセスエラーページが返されました")
        }
        phase = "スレ一覧の解析"
    }

    fun onExtracted(count: Int) {
        extractedCount = count
        // onResponse must have run first.
        val page = checkNotNull(response)
        // Zero results pass only when a list container exists yet holds no candidate items,
        // meaning the list is genuinely empty.
        if (count == 0) {
            if (page.body.isBlank()) error("空の応答が返されました")
            val document = Jsoup.parse(page.body)
            val container = document.select("#thrListInner, #imgThreadList, .thr_list.rankShow")
            if (container.isEmpty()) {
                error("スレ一覧の構造が見つかりません（抽出0件）")
            }
            if (
                container.select(
                    "li[data-tid], a[href*=thr_res][href*=tid=], .img_thlist",
                ).isNotEmpty()
            ) {
                error("一覧に候補がありますがスレッドを抽出できませんでした（抽出0件）")
            }
        }
        phase = "取得済み情報との照合"
    }

    fun failure(error: Exception): FavoriteRefreshPageException {
        val summary = buildString {
            appendLine(error.toFavoriteRefreshFailureMessage())
            appendLine("処理: $phase")
            appendLine("ページ: $pageNumber")
            appendLine("取得URL: ${diagnosticUrl(requestedUrl)}")
            val page = response
            if (page != null) {
                appendLine("最終URL: ${diagnosticUrl(page.url)}")
                appendLine("HTTP: ${page.statusCode}")
                appendLine("HTML分類: ${classifyDebugHtml(page.body)}")
                val title = diagnosticText(Jsoup.parse(page.body).title(), 120).ifBlank { "なし" }
                appendLine("タイトル: $title")
                appendLine("応答文字数: ${page.body.length}")
            } else {
                appendLine("HTTP: 応答を受信できていません")
            }
            extractedCount?.let { appendLine("抽出件数: $it") }
        }.trimEnd()
        // The original exception stays the cause; the summary becomes the message.
        return FavoriteRefreshPageException(summary, error)
    }
}
