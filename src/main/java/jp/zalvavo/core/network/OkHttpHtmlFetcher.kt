/*
 * Fetches HTML pages and posts forms over HTTP. A GET goes through OkHttp first and, if that
 * throws an IOException, is repeated with HttpURLConnection. Every URL is passed through
 * SiteOverride.toWire before sending and fromWire on the final response URL, so the returned
 * HtmlPage holds the mapped final URL alongside the URL the caller asked for. Thread-read pages
 * that look too thin are refetched with each configured user agent in turn. Each outcome is
 * reported to the debug sink when it is enabled.
 */
package jp.zalvavo.core.network

import android.util.Log
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.TimeUnit
import jp.zalvavo.core.debug.DebugEventSink
import jp.zalvavo.core.debug.NoOpDebugEventSink
import jp.zalvavo.core.debug.classifyDebugHtml
import jp.zalvavo.core.debug.debugSnippet
import jp.zalvavo.core.debug.extractDebugTitle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request

class OkHttpHtmlFetcher(
    private val policy: FetchPolicy = FetchPolicy(),
    private val debugEventSink: DebugEventSink = NoOpDebugEventSink()
) : HtmlFetcher {
    /**
     * OkHttp consults this jar on each request and response made through client, so cookies are
     * kept across calls on one fetcher instance.
     */
    private val cookieJar = InMemoryCookieJar()
    private val site = SiteOverride()
    /**
     * With connection retries off, a connection failure reaches fetchWithOkHttp as an IOException.
     * That makes fetchWithOkHttp return null, which triggers the HttpURLConnection fallback.
     */
    private val client = OkHttpClient.Builder()
        .protocols(listOf(Protocol.HTTP_1_1))
        .connectTimeout(policy.connectTimeoutSeconds, TimeUnit.SECONDS)
        .readTimeout(policy.readTimeoutSeconds, TimeUnit.SECONDS)
        .retryOnConnectionFailure(false)
        .cookieJar(cookieJar)
        .build()

    // Tries each user agent in turn; a failed OkHttp request falls back to HttpURLConnection.
    override suspend fun fetch(url: String, referer: String?): HtmlPage = withContext(Dispatchers.IO) {
        // Non-thread URLs get a one-element list, so the loop below runs once.
        val userAgents = userAgentsFor(url)
        var lastPage: HtmlPage? = null
        userAgents.forEachIndexed { index, userAgent ->
            val page = fetchWithOkHttp(url, referer, userAgent)
                ?: fetchWithHttpUrlConnection(url, referer, userAgent)
            // shouldRetryThreadRead is false for anything but a thread-read URL. Thread-list URLs
            // therefore return the first agent's page even though they are given the full agent
            // list.
            if (!shouldRetryThreadRead(url, page)) return@withContext page
            recordThreadReadRetry(url, referer, userAgent, page)
            // No wait follows the last agent. With three agents, the delay runs only after the
            // first and second attempts.
            if (index < userAgents.lastIndex && policy.threadReadUserAgentRetryDelayMillis > 0) {
                delay(policy.threadReadUserAgentRetryDelayMillis)
            }
            lastPage = page
        }
        // When every agent produced a page that still asked for a retry, the page from the last
        // agent is returned.
        lastPage ?: fetchWithHttpUrlConnection(url, referer, policy.userAgent)
    }

    override suspend fun postForm(url: String, fields: Map<String, String>, referer: String?): HtmlPage =
        withContext(Dispatchers.IO) {
            val builder = FormBody.Builder()
            // FormBody.Builder URL-encodes each name and value. Because the source is a Map, no
            // field name appears twice.
            fields.forEach { (name, value) ->
                builder.add(name, value)
            }
            val formBody = builder.build()
            val builtRequest = Request.Builder()
                .url(site.toWire(url))
                .post(formBody)
                .header("User-Agent", policy.userAgent)
                .header("Accept", "text/html,application/xhtml+xml")
                .header("Accept-Language", "ja,en-US;q=0.9,en;q=0.8")
            // A null or blank referer sends no Referer header at all.
            if (!referer.isNullOrBlank()) builtRequest.header("Referer", referer)
            val request = builtRequest.build()

            // There is no fallback or catch here, unlike fetch. An IOException from execute
            // propagates to the caller of postForm.
            client.newCall(request).execute().use { response ->
                HtmlPage(
                    url = site.fromWire(response.request.url.toString(), url),
                    statusCode = response.code,
                    body = response.body?.string().orEmpty(),
                    requestedUrl = url,
                ).also { page ->
                    recordFetchResult("search_form_result", page, referer, policy.userAgent)
                }
            }
        }

    private suspend fun fetchWithOkHttp(url: String, referer: String?, userAgent: String): HtmlPage? {
        val builtRequest = Request.Builder()
            .url(site.toWire(url))
            .header("User-Agent", userAgent)
            .header("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/avif,image/webp,*/*;q=0.8")
            .header("Accept-Language", "ja,en-US;q=0.9,en;q=0.8")
            .header("Cache-Control", "no-cache")
            .header("Pragma", "no-cache")
            .header("Upgrade-Insecure-Requests", "1")
            .header("Connection", "keep-alive")
        if (!referer.isNullOrBlank()) builtRequest.header("Referer", referer)
        val request = builtRequest.build()

        // Only IOException is caught. The null result tells fetch to retry the same agent over
        // HttpURLConnection.
        return try {
            client.newCall(request).execute().use { response ->
                HtmlPage(
                    url = site.fromWire(response.request.url.toString(), url),
                    statusCode = response.code,
                    body = response.body?.string().orEmpty(),
                    requestedUrl = url,
                ).also { page ->
                    recordFetchResult("fetch_success", page, referer, userAgent)
                }
            }
        } catch (error: IOException) {
            Log.w(
                tag,
                "fetch okhttp exception url=$url referer=${referer ?: "-"} message=${error.message}",
            )
            debugEventSink.record(
                "fetch_exception",
                mapOf(
                    "url" to url,
                    "referer" to referer,
                    "userAgent" to userAgent,
                    "exception" to error.javaClass.simpleName,
                    "message" to error.message,
                )
            )
            null
        }
    }

    private suspend fun fetchWithHttpUrlConnection(url: String, referer: String?, userAgent: String): HtmlPage {
        // The cast to HttpURLConnection holds only for http and https URLs returned by toWire.
        val connection = (URL(site.toWire(url)).openConnection() as HttpURLConnection)
        connection.instanceFollowRedirects = true
        connection.requestMethod = "GET"
        // The policy values are in seconds and are converted to milliseconds, for example 15
        // becomes 15000.
        connection.connectTimeout = (policy.connectTimeoutSeconds * 1000L).toInt()
        connection.readTimeout = (policy.readTimeoutSeconds * 1000L).toInt()
        connection.setRequestProperty("User-Agent", userAgent)
        connection.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/avif,image/webp,*/*;q=0.8")
        connection.setRequestProperty("Accept-Language", "ja,en-US;q=0.9,en;q=0.8")
        connection.setRequestProperty("Cache-Control", "no-cache")
        connection.setRequestProperty("Pragma", "no-cache")
        connection.setRequestProperty("Upgrade-Insecure-Requests", "1")
        connection.setRequestProperty("Connection", "keep-alive")
        if (!referer.isNullOrBlank()) connection.setRequestProperty("Referer", referer)
        return try {
            val code = connection.responseCode
            // A code such as 404 or 500 is read from errorStream. errorStream can be null, in
            // which case the body becomes an empty string.
            val stream = if (code in 200..399) connection.inputStream else connection.errorStream
            // The body is decoded as UTF-8 whatever charset the response declares.
            val body = stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }.orEmpty()
            HtmlPage(
                url = site.fromWire(connection.url.toString(), url),
                statusCode = code,
                body = body,
                requestedUrl = url,
            ).also { page ->
                recordFetchResult("fetch_httpurlconnection", page, referer, userAgent)
            }
        } finally {
            // disconnect runs even when reading throws. Exceptions from this path are not caught
            // and leave fetch.
            connection.disconnect()
        }
    }

    private fun userAgentsFor(url: String): List<String> = if (isThreadReadUrl(url) || isThreadListUrl(url)) {
        // An empty thread user-agent list falls back to the single default agent.
        policy.threadReadUserAgents.ifEmpty { listOf(policy.userAgent) }
    } else {
        listOf(policy.userAgent)
    }

    // A successful thread read that holds at most one article is retried with the next user agent.
    private fun shouldRetryThreadRead(url: String, page: HtmlPage): Boolean {
        if (!isThreadReadUrl(url)) return false
        // Error statuses are returned as they are rather than retried with another agent.
        if (page.statusCode !in 200..399) return false
        val kind = classifyDebugHtml(page.body)
        return when {
            kind == "access_error" -> false
            kind == "thr_res_669" -> false
            // A recognised page kind ends the retries, and so does a body with two or more article
            // markers. For example, a 200 page with one res_list_article and no recognised kind is
            // retried.
            responseArticleCount(page.body) > 1 -> false
            else -> true
        }
    }

    private fun isThreadReadUrl(url: String): Boolean = url.contains("/thr_res/") && url.contains("/rw=1/")

    private fun isThreadListUrl(url: String): Boolean = url.contains("/thr_tl/")

    /**
     * The word boundaries keep longer class names that merely contain this text from being
     * counted. The pattern is compiled anew on each call.
     */
    private fun responseArticleCount(body: String): Int = Regex("\\bres_list_article\\b").findAll(body).count()

    private suspend fun recordThreadReadRetry(url: String, referer: String?, userAgent: String, page: HtmlPage) {
        // Returning early skips the classification, title extraction and regex counting needed to
        // build the event map.
        if (!debugEventSink.isEnabled()) return
        debugEventSink.record(
            "thread_read_user_agent_retry",
            mapOf(
                "url" to url,
                "referer" to referer,
                "userAgent" to userAgent,
                "status" to page.statusCode,
                "bodyClass" to classifyDebugHtml(page.body),
                "title" to extractDebugTitle(page.body),
                "bodyLength" to page.body.length,
                "responseArticleCount" to responseArticleCount(page.body),
            )
        )
    }

    private suspend fun recordFetchResult(event: String, page: HtmlPage, referer: String?, userAgent: String) {
        if (!debugEventSink.isEnabled()) return
        debugEventSink.record(
            event,
            mapOf(
                "url" to page.url,
                "requestedUrl" to page.requestedUrl.takeIf { it != page.url },
                "referer" to referer,
                "userAgent" to userAgent,
                "status" to page.statusCode,
                "bodyClass" to classifyDebugHtml(page.body),
                "title" to extractDebugTitle(page.body),
                "bodyLength" to page.body.length,
                "responseArticleCount" to responseArticleCount(page.body),
                "snippet" to debugSnippet(page.body),
            )
        )
    }

    private companion object {
        /**
         * This is the tag for the Log.w warning written when OkHttp throws.
         */
        const val tag = "BsHtmlFetcher"
    }
}
