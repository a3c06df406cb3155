/*
 * Test stand-in for the board site and the latest-version JSON: a minimal HTTP/1.1 server on
 * 127.0.0.1 (free port) that renders every page from a SiteModel, in the markup the app's parsers
 * read. It sits on a plain ServerSocket because the JDK HttpServer rejects the "//…" paths the
 * app's own URL builders produce. Pages link root-relative, so the app, which maps final URLs back
 * to its own host (SiteOverride), resolves them against the site's URLs. start() also sets the
 * SiteOverride property; close() clears it.
 */
package jp.zalvavo.standin

import java.io.InputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URLDecoder
import java.net.URLEncoder
import jp.zalvavo.core.network.SiteOverride
import kotlin.concurrent.thread

class StandInSite(val model: SiteModel = SiteModel.sample()) : AutoCloseable {
    private val socket = ServerSocket(0, 50, InetAddress.getLoopbackAddress())

    val baseUrl: String get() = "http://127.0.0.1:${socket.localPort}"

    /** Paths of every request served, oldest first (e.g. to check which pages the app fetched). */
    val requests: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())

    fun start(): StandInSite {
        thread(isDaemon = true, name = "stand-in-site") {
            while (true) {
                val client = runCatching { socket.accept() }.getOrNull() ?: break
                thread(isDaemon = true) { client.use(::serve) }
            }
        }
        System.setProperty(SiteOverride.PROPERTY, baseUrl)
        return this
    }

    override fun close() {
        System.clearProperty(SiteOverride.PROPERTY)
        socket.close()
    }

    private class Reply(val status: Int, val body: String, val type: String = "text/html; charset=UTF-8", val location: String? = null)

    /** One board in the model, with one of its threads for thread-level routes. */
    private data class Place(val area: SiteArea, val category: SiteCategory, val board: SiteBoard, val thread: SiteThread? = null)

    /** The path's key=value segments (decoded) and its bare segments, whatever the first segment. */
    private class Path(raw: String) {
        val segments = raw.split('/').drop(1)
        val endpoint = segments.firstOrNull().orEmpty()
        val keys = segments.drop(1).filter { it.indexOf('=') > 0 }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val bare = segments.drop(1).filter { it.isNotEmpty() && '=' !in it }
        val bid get() = keys["bid"] ?: bare.getOrNull(0)
        val tid get() = keys["tid"] ?: bare.getOrNull(1)
        val page get() = keys["p"]?.toIntOrNull()?.coerceAtLeast(1) ?: 1
    }

    /** One request per connection: request line, headers, a Content-Length body; the answer closes it. */
    private fun serve(client: Socket) {
        val input = client.getInputStream().buffered()
        // A request line that does not split into exactly three parts gets no reply and the
        // connection just closes, where an HTTP/1.1 server would answer 400.
        val (method, target) = readLine(input)?.split(' ')?.takeIf { it.size == 3 } ?: return
        val headers = generateSequence { readLine(input)?.takeIf { it.isNotEmpty() } }
            .associate { it.substringBefore(':').trim().lowercase() to it.substringAfter(':').trim() }
        // Only a Content-Length body is read; a chunked request body, which HTTP/1.1 allows, is
        // read as empty here.
        val body = input.readNBytes(headers["content-length"]?.toIntOrNull() ?: 0).toString(Charsets.UTF_8)
        // The query string is dropped, so only path segments and POST form fields reach the
        // routes.
        val raw = target.substringBefore('?')
        requests += raw
        val reply = runCatching { synchronized(model) { route(raw, if (method == "POST") parseForm(body) else emptyMap()) } }
            .getOrElse { Reply(500, "<html><body>${esc(it.toString())}</body></html>") }
        val bytes = reply.body.toByteArray(Charsets.UTF_8)
        // Every reply sends Connection: close and each connection serves one request, whereas
        // HTTP/1.1 keeps connections open by default.
        val head = "HTTP/1.1 ${reply.status} ${reasons[reply.status] ?: "Status"}\r\nContent-Type: ${reply.type}\r\n" +
            "Content-Length: ${bytes.size}\r\nConnection: close\r\n" + (reply.location?.let { "Location: $it\r\n" } ?: "") + "\r\n"
        client.getOutputStream().run {
            write(head.toByteArray(Charsets.ISO_8859_1))
            write(bytes)
            flush()
        }
    }

    private fun readLine(input: InputStream): String? {
        val line = StringBuilder()
        while (true) {
            val byte = input.read()
            if (byte < 0) return line.takeIf { it.isNotEmpty() }?.toString()
            if (byte == '\n'.code) return line.toString().removeSuffix("\r")
            line.append(byte.toChar())
        }
    }

    private fun route(raw: String, form: Map<String, String>): Reply {
        if (raw.endsWith("/latestversion.json")) return Reply(200, versionJson(), "application/json; charset=UTF-8")
        val path = Path(raw)
        return when (path.endpoint) {
            // The app's own builders leave the endpoint segment empty and the board/thread ids bare.
            "" -> when {
                path.keys.isEmpty() && path.bare.isEmpty() -> rootPage()
                "word" in path.keys -> boardSearchPage(path)
                path.tid != null -> threadPage(path, raw)
                else -> threadListPage(path)
            }
            "overarea" -> overseasPage()
            "areamenu", "areatop" -> areaMenuPage(path)
            "thr_tl" -> threadListPage(path)
            "thr_res" -> threadPage(path, raw)
            "thr_res_show" -> singleResponsePage(path)
            "sch_result" -> searchPage(if (form.isEmpty()) path.keys else form)
            "sch_thr_thread", "sch_thr_res" -> searchPage(path.keys)
            "sch_in_thr_bbs2" -> boardSearchPage(path)
            else -> null
        } ?: notFound()
    }

    // ---- pages ----

    private fun rootPage(): Reply = page(
        "トップ",
        "<div id=\"areaMap\">" + model.areas.filter { !it.isOverseas }.joinToString("") { area ->
            "<a href=\"/areatop/${areaKeys(area)}\"><span class=\"area_name\">${esc(area.name)}版</span></a>"
        } + "<a href=\"/overarea/\"><span class=\"area_name\">海外版</span></a></div>",
    )

    private fun overseasPage(): Reply = page(
        "海外",
        "<div id=\"chooseCountry\">" + model.areas.filter { it.isOverseas }.joinToString("") { area ->
            "<div><a href=\"/areatop/${areaKeys(area)}\"><span class=\"flag_wrap\"><span>${esc(area.name)}版</span></span></a></div>"
        } + "</div>",
    )

    private fun areaMenuPage(path: Path): Reply? {
        val area = model.findArea(path.keys["acode"], path.keys["ctrid"]) ?: return null
        return page(area.name, area.categories.joinToString("") { category ->
            "<div class=\"ctg_box\"><div class=\"ctg_title\"><span class=\"ctgTitle\">${esc(category.title)}</span></div><ul>" +
                category.boards.joinToString("") { board ->
                    "<li><a class=\"ctg_menu_list_link\" href=\"${boardPath(area, category, board)}\">" +
                        "<span class=\"ctg_menu_list_title\">${esc(board.name)}</span></a></li>"
                } + "</ul></div>"
        })
    }

    private fun threadListPage(path: Path): Reply? {
        val place = findBoard(path) ?: return null
        val size = model.threadsPerListPage
        val rows = place.board.threads.drop((path.page - 1) * size).take(size).joinToString("") { thread ->
            val at = place.copy(thread = thread)
            "<li data-tid=\"${thread.tid}\"><div class=\"thr_title\"><a href=\"${threadPath(at)}\"><span class=\"ttl\">${esc(thread.title)}</span></a></div>" +
                "<div class=\"thrListContent\"><span>${esc(thread.updatedLabel)}</span>" +
                "<div class=\"chart_count_area\"><span>アクセス数</span><span>${"%,d".format(thread.views)}</span></div>" +
                "<div class=\"comment_count_area\"><span>コメント数</span><span>${thread.total}</span></div></div></li>"
        }
        return page(place.board.name, "<div id=\"thrListInner\"><ul>$rows</ul></div>")
    }

    private fun threadPage(path: Path, raw: String): Reply? {
        val board = findBoard(path) ?: return null
        val tid = path.tid ?: return null
        val thread = board.board.threads.firstOrNull { it.tid == tid }
        if (thread == null) {
            // A thread that moved to another board of the area answers with a relative redirect there.
            val moved = threadsOf(board.area).firstOrNull { it.thread?.tid == tid } ?: return null
            return Reply(301, "", location = movedPath(raw, path, moved))
        }
        val at = board.copy(thread = thread)
        val n = path.page
        val pages = maxOf(1, (thread.total + 49) / 50)
        val articles = thread.responses.filter { it.no in (n - 1) * 50 + 1..n * 50 }.joinToString("") { response ->
            "<article id=\"res${response.no}\" class=\"article res_list_article\"><div class=\"res_meta_wrap\">" +
                "<span class=\"resnumb\">#${response.no}</span><span itemprop=\"commentTime\">${esc(response.postedAt)}</span>" +
                "<span class=\"name\">[${esc(response.name)}]</span></div>" +
                "<div class=\"resbody\" itemprop=\"commentText\">${bodyHtml(response)}</div></article>"
        }
        val relations = listOfNotNull(
            thread.prevTid?.let { relationLink(at.area, it, "sre_mae") },
            thread.nextTid?.let { relationLink(at.area, it, "sre_tsugi") },
        )
        val paging = if (thread.total == 0) "" else "<div class=\"paging\">" + (1..pages).joinToString("") { p ->
            if (p == n) "<span class=\"paging_number\">$p</span>" else "<a href=\"${threadPagePath(at, p)}\">$p</a>"
        } + "<span class=\"paging_next\">" + (if (n < pages) "<a href=\"${threadPagePath(at, n + 1)}\">次へ</a>" else "") + "</span></div>"
        return page(
            "${thread.title} - ${at.board.name}",
            "<dl id=\"thr_top\" class=\"thr_top\"><dt><h1>${esc(thread.title)}</h1></dt></dl>" +
                (if (relations.isEmpty()) "" else "<div id=\"thr_pager\">${relations.joinToString("")}</div>") +
                "<span class=\"res-count\">${thread.total}</span><div id=\"res_list\">$articles</div>$paging",
            canonical = threadPath(at),
        )
    }

    private fun singleResponsePage(path: Path): Reply? {
        val at = findThread(path) ?: return null
        val no = (path.keys["rrid"] ?: path.keys["rid"])?.toIntOrNull()
        val response = at.thread!!.responses.firstOrNull { it.no == no } ?: return null
        return page(
            at.thread.title,
            "<dl id=\"thr_top\"><dt><span class=\"thr_id\"><a href=\"${threadPath(at)}rrid=${response.no}/\">#${response.no}</a></span></dt>" +
                "<dd><div class=\"resbody\">${bodyHtml(response)}</div></dd></dl>",
        )
    }

    /** The remote search: POST form fields for page 1, or the key=value segments of a paging link. */
    private fun searchPage(query: Map<String, String>): Reply? {
        val area = model.findArea(query["acode"], query["ctrid"]) ?: return null
        val word = query["word"].orEmpty().trim()
        val byResponse = query["sch"] == "res_sch"
        val scope = threadsOf(area).filter { query["sch_range"] == "area" || it.board.bid == query["bid"] }
        val rows = if (byResponse) {
            scope.flatMap { at ->
                at.thread!!.responses.filter { !it.deleted && it.body.contains(word, ignoreCase = true) }.map { response ->
                    "<li><a href=\"/thr_res_show/${threadPath(at).removePrefix("/thr_res/")}rrid=${response.no}/\">" +
                        "<h2 class=\"seottl_h2\">${esc(response.body.replace('\n', ' '))}</h2></a>" +
                        "<div class=\"searchBread\"><a href=\"${boardPath(at.area, at.category, at.board)}\">${esc(at.board.name)}</a> &gt; " +
                        "<a href=\"${threadPath(at)}\">${esc(at.thread.title)}</a></div></li>"
                }
            }
        } else {
            scope.filter { it.thread!!.title.contains(word, ignoreCase = true) }.map { at ->
                "<li><a href=\"${threadPath(at)}\"><h2 class=\"seottl_h2\">${esc(at.thread!!.title)}</h2></a>" +
                    "<div class=\"boardName\"><a href=\"${boardPath(at.area, at.category, at.board)}\">${esc(at.board.name)}</a></div>" +
                    "<span class=\"resLastupdate\">最新レス投稿日時：${esc(at.thread.updatedLabel)}</span>" +
                    "<span class=\"comment_count_area\">${at.thread.total}</span><span class=\"chart_count_area\">${at.thread.views}</span></li>"
            }
        }
        val size = model.hitsPerSearchPage
        val n = query["p"]?.toIntOrNull()?.coerceAtLeast(1) ?: 1
        val pages = (rows.size + size - 1) / size
        val cursor = "/${if (byResponse) "sch_thr_res" else "sch_thr_thread"}/${areaKeys(area)}ctgid=${query["ctgid"]}/bid=${query["bid"]}/" +
            "sch=${query["sch"]}/sch_range=${query["sch_range"]}/word=${enc(word)}/"
        return page(
            "検索結果",
            "<div class=\"resultsTitle\">「${esc(word)}」の検索結果 <span title=\"${rows.size}件HIT\">${rows.size}件</span></div>" +
                "<div class=\"srcResultList\"><ul>${rows.drop((n - 1) * size).take(size).joinToString("")}</ul></div>" +
                "<div class=\"paging\">" + (1..pages).filter { it != n }.joinToString("") { "<a href=\"${cursor}p=$it/\">$it</a>" } + "</div>",
        )
    }

    private fun boardSearchPage(path: Path): Reply? {
        val place = findBoard(path) ?: return null
        val word = path.keys["word"].orEmpty()
        val size = model.threadsPerListPage
        val items = place.board.threads.filter { it.title.contains(word, ignoreCase = true) }
            .drop((path.page - 1) * size).take(size).joinToString("") { thread ->
                "<div class=\"item\"><a href=\"${threadPath(place.copy(thread = thread))}\"><h2 class=\"seottl_h2\">${esc(thread.title)}</h2></a>" +
                    "<span class=\"comment_count_area\">${thread.total}</span><span class=\"chart_count_area\">${thread.views}</span>" +
                    "<span class=\"thr-posted-ago\">${esc(thread.updatedLabel)}</span></div>"
            }
        return page("検索", items)
    }

    private fun versionJson(): String = model.latestVersion.let { version ->
        listOfNotNull(
            "\"versionName\":${json(version.versionName)}",
            version.versionCode?.let { "\"versionCode\":$it" },
            version.downloadPageUrl?.let { "\"downloadPageUrl\":${json(it)}" },
            version.releaseNotes?.let { "\"releaseNotes\":${json(it)}" },
        ).joinToString(",", "{", "}")
    }

    private val reasons = mapOf(200 to "OK", 301 to "Moved Permanently", 404 to "Not Found", 500 to "Internal Server Error")

    private fun notFound() = Reply(404, "<html><head><meta charset=\"utf-8\"><title>404 Not Found</title></head><body>404 Not Found</body></html>")

    // ---- model lookups and paths ----

    private fun findBoard(path: Path): Place? {
        val area = model.findArea(path.keys["acode"], path.keys["ctrid"]) ?: return null
        val bid = path.bid ?: return null
        return area.categories.firstNotNullOfOrNull { category ->
            category.boards.firstOrNull { it.bid == bid }?.let { Place(area, category, it) }
        }
    }

    private fun findThread(path: Path): Place? {
        val place = findBoard(path) ?: return null
        return place.board.threads.firstOrNull { it.tid == path.tid }?.let { place.copy(thread = it) }
    }

    private fun threadsOf(area: SiteArea): List<Place> = area.categories.flatMap { category ->
        category.boards.flatMap { board -> board.threads.map { Place(area, category, board, it) } }
    }

    private fun relationLink(area: SiteArea, tid: String, side: String): String? =
        threadsOf(area).firstOrNull { it.thread?.tid == tid }?.let { at ->
            "<div class=\"$side\"><a href=\"${threadPath(at)}\">${esc(at.thread!!.title)}</a></div>"
        }

    /**
     * The requested path with its board and category replaced by the thread's new place. A "//…"
     * path (the app's builders) would read as a host in a Location, so it gets the page's own form.
     */
    private fun movedPath(raw: String, path: Path, moved: Place): String =
        if (raw.startsWith("//")) {
            threadPagePath(moved, path.page)
        } else {
            raw.split('/').joinToString("/") { segment ->
                when {
                    segment.startsWith("bid=") -> "bid=${moved.board.bid}"
                    segment.startsWith("ctgid=") -> "ctgid=${moved.category.ctgid}"
                    else -> segment
                }
            }
        }

    private fun areaKeys(area: SiteArea) = "acode=${area.acode}/" + if (area.isOverseas) "ctrid=${area.ctrid}/" else ""

    private fun boardPath(area: SiteArea, category: SiteCategory, board: SiteBoard) =
        "/thr_tl/${areaKeys(area)}ctgid=${category.ctgid}/bid=${board.bid}/"

    private fun threadPath(at: Place) =
        "/thr_res/${areaKeys(at.area)}ctgid=${at.category.ctgid}/bid=${at.board.bid}/tid=${at.thread!!.tid}/"

    private fun threadPagePath(at: Place, page: Int) = threadPath(at) + "p=$page/tp=1/rw=1/"

    private fun page(title: String, body: String, canonical: String? = null) = Reply(
        200,
        "<html><head><meta charset=\"utf-8\"><title>${esc(title)}</title>" +
            (canonical?.let { "<link rel=\"canonical\" href=\"$it\">" } ?: "") + "</head><body>$body</body></html>",
    )

    private fun bodyHtml(response: SiteResponse) =
        if (response.deleted) "この投稿は削除されました" else esc(response.body).replace("\n", "<br>")

    private fun parseForm(body: String): Map<String, String> = body.split('&').filter { it.isNotEmpty() }
        .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8") }

    private fun enc(value: String) = URLEncoder.encode(value, "UTF-8").replace("+", "%20")

    private fun esc(text: String) = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

    private fun json(text: String) = "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\""
}
