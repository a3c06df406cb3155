/*
 * Test stand-in for the board site: the in-memory model that StandInSite renders its pages from.
 * Areas (domestic, or overseas with acode 13 and a country id) hold categories, categories hold
 * boards, boards hold threads, threads hold responses. Everything is mutable, so a test may add
 * threads or responses between requests (e.g. before a favorite refresh).
 */
package jp.zalvavo.standin

class SiteModel {
    val areas = mutableListOf<SiteArea>()
    var latestVersion = LatestVersion("1.0.0")
    var threadsPerListPage = 20
    var hitsPerSearchPage = 10

    fun area(acode: String, name: String, ctrid: String = "0", fill: SiteArea.() -> Unit = {}): SiteArea =
        SiteArea(acode, name, ctrid).apply(fill).also { areas += it }

    fun findArea(acode: String?, ctrid: String?): SiteArea? =
        areas.firstOrNull { it.acode == acode && it.ctrid == (ctrid?.ifBlank { null } ?: "0") }

    companion object {
        /** A small model: one domestic and one overseas area, a thread of 120 responses with anchors, an empty thread. */
        fun sample(): SiteModel = SiteModel().apply {
            area("3", "関東") {
                category("104", "雑談") {
                    board("5", "雑談掲示板") {
                        thread("1000", "テストスレ Part1", nextTid = "1001") { post("前スレです") }
                        thread("1001", "テストスレ Part2", prevTid = "1000", views = 1234) {
                            post("スレ立てました\nよろしく")
                            post(">>1 乙")
                            post("削除", deleted = true)
                            repeat(117) { post(">>${it + 1}-${it + 2} 返信${it + 4}") }
                        }
                        thread("1002", "空のスレ")
                    }
                    board("6", "ニュース掲示板")
                }
                category("105", "趣味") { board("9", "趣味掲示板") }
            }
            area("13", "アメリカ", ctrid = "1") {
                category("201", "生活") { board("31", "生活掲示板") { thread("3001", "海外スレ") { post("こんにちは") } } }
            }
            latestVersion = LatestVersion("9.9.9", 999, releaseNotes = "stand-in")
        }
    }
}

data class SiteArea(val acode: String, val name: String, val ctrid: String = "0", val categories: MutableList<SiteCategory> = mutableListOf()) {
    val isOverseas: Boolean get() = ctrid != "0"

    fun category(ctgid: String, title: String, fill: SiteCategory.() -> Unit = {}): SiteCategory =
        SiteCategory(ctgid, title).apply(fill).also { categories += it }
}

data class SiteCategory(val ctgid: String, val title: String, val boards: MutableList<SiteBoard> = mutableListOf()) {
    fun board(bid: String, name: String, fill: SiteBoard.() -> Unit = {}): SiteBoard =
        SiteBoard(bid, name).apply(fill).also { boards += it }
}

data class SiteBoard(val bid: String, val name: String, val threads: MutableList<SiteThread> = mutableListOf()) {
    /** Threads are listed in this list's order; the test keeps the newest first. */
    fun thread(
        tid: String,
        title: String,
        updatedLabel: String = "3分前",
        views: Int = 0,
        prevTid: String? = null,
        nextTid: String? = null,
        fill: SiteThread.() -> Unit = {},
    ): SiteThread = SiteThread(tid, title, updatedLabel, views, prevTid, nextTid).apply(fill).also { threads += it }
}

data class SiteThread(
    val tid: String,
    var title: String,
    var updatedLabel: String = "3分前",
    var views: Int = 0,
    var prevTid: String? = null,
    var nextTid: String? = null,
    val responses: MutableList<SiteResponse> = mutableListOf(),
) {
    /** The highest response number (numbers left out count as deleted on the app side). */
    val total: Int get() = responses.maxOfOrNull { it.no } ?: 0

    /** Appends a response numbered after the last one; anchors are plain ">>N" or ">>N-M" in the body. */
    fun post(body: String, name: String = "匿名さん", postedAt: String = "2024/05/12 13:45", deleted: Boolean = false): SiteResponse =
        SiteResponse(total + 1, body, name, postedAt, deleted).also { responses += it }
}

data class SiteResponse(val no: Int, val body: String, val name: String = "匿名さん", val postedAt: String = "2024/05/12 13:45", val deleted: Boolean = false)

data class LatestVersion(val versionName: String, val versionCode: Int? = null, val downloadPageUrl: String? = null, val releaseNotes: String? = null)
