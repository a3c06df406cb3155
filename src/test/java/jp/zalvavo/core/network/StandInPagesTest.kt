package jp.zalvavo.core.network

import java.net.URI
import jp.zalvavo.core.database.v2.SourceRoute
import jp.zalvavo.core.model.RemoteSearchOptions
import jp.zalvavo.core.model.RemoteSearchRequest
import jp.zalvavo.core.parser.ParserHtmlSupport
import jp.zalvavo.core.parser.RemoteSearchParser
import jp.zalvavo.core.parser.RuleBasedAreaExtractor
import jp.zalvavo.core.parser.RuleBasedBoardExtractor
import jp.zalvavo.core.parser.RuleBasedCategoryExtractor
import jp.zalvavo.core.parser.RuleBasedResponseExtractor
import jp.zalvavo.core.parser.RuleBasedThreadListExtractor
import jp.zalvavo.core.parser.RuleBasedThreadRelationExtractor
import jp.zalvavo.standin.StandInSite
import kotlinx.coroutines.runBlocking
import org.jsoup.Jsoup
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The stand-in's pages, fetched through the app's fetcher, read by the app's own parsers. */
@RunWith(RobolectricTestRunner::class)
class StandInPagesTest {
    private val site = StandInSite().start()
    private val fetcher = OkHttpHtmlFetcher()
    private val area = SourceRoute("test", acode = "3", ctrid = "0")
    private val root = URI(area.areaMenuUrl()).resolve("/").toString()

    @After
    fun stop() = site.close()

    @Test
    fun areaIndexesAndAreaMenuGiveAreasCategoriesAndBoards() = runBlocking {
        val areas = RuleBasedAreaExtractor().let { it.extract(root, fetcher.fetch(root).body) + it.extract("${root}overarea/", fetcher.fetch("${root}overarea/").body) }
        val menu = fetcher.fetch(area.areaMenuUrl()).body

        assertEquals(listOf("3:0:関東", "oversea:0:海外", "13:1:アメリカ"), areas.map { "${it.areaId.substringBefore(':')}:${it.sourceCtrid}:${it.name}" })
        assertEquals(listOf("104:雑談", "105:趣味"), RuleBasedCategoryExtractor().extract("3", area.areaMenuUrl(), menu).map { "${it.categoryId}:${it.name}" })
        // Boards come in the model's order. A domestic area gets no ctrid segment, and the
        // root-relative board links resolve against the menu URL.
        assertEquals(
            listOf("5:104:${root}thr_tl/acode=3/ctgid=104/bid=5/", "6:104:${root}thr_tl/acode=3/ctgid=104/bid=6/", "9:105:${root}thr_tl/acode=3/ctgid=105/bid=9/"),
            RuleBasedBoardExtractor().extract("3", area.areaMenuUrl(), menu).map { "${it.boardId}:${it.categoryId}:${it.sourceUrl}" },
        )
    }

    @Test
    fun threadListPagesEndInAnEmptyPage() = runBlocking {
        // Board 5 holds threads 1000, 1001 and 1002. At two per page this gives [1000, 1001] and
        // then [1002], and page 3 skips four rows, which leaves none.
        site.model.threadsPerListPage = 2
        val board = "${root}thr_tl/acode=3/ctgid=104/bid=5/"
        val pages = listOf(board, "${board}p=2/tp=1/", "${board}p=3/tp=1/").map { url ->
            RuleBasedThreadListExtractor().extract(url, fetcher.fetch(url).body)
        }

        assertEquals(listOf(listOf("1000", "1001"), listOf("1002"), emptyList()), pages.map { page -> page.map { it.threadId } })
        assertEquals(listOf(120, 1234, "3分前"), pages[0][1].let { listOf(it.totalResponses, it.viewCount, it.lastUpdatedAtRaw) })
    }

    @Test
    fun lastThreadPageHoldsItsResponsesCountPagingAndRelations() = runBlocking {
        // 120 responses give (120 + 49) / 50 = 3 pages. Page 3 holds 101 to 120, links to pages 1
        // and 2, and shows 3 as plain text. Thread 1001's prevTid is 1000.
        val url = "${root}thr_res/acode=3/ctgid=104/bid=5/tid=1001/p=3/tp=1/rw=1/"
        val page = fetcher.fetch(url)
        val document = Jsoup.parse(page.body, page.url)

        assertEquals((101..120).toList(), RuleBasedResponseExtractor().extract(page.url, page.body).map { it.responseNo })
        assertEquals(120, ParserHtmlSupport.extractThreadResponseCount(document))
        assertEquals(setOf(1, 2), ParserHtmlSupport.extractThreadPagingPageNumbers(page.url, document))
        assertEquals(3, ParserHtmlSupport.extractThreadTerminalPage(page.url, document))
        assertEquals("1000", RuleBasedThreadRelationExtractor().extract(page.url, document).previousThreadId)
    }

    @Test
    fun searchFormAnswersUnderTheSiteUrlWithCursorsAndCounts() = runBlocking {
        // Three titles in area 3 contain スレ (Part1, Part2 and 空のスレ). At two hits per page a title
        // search gives two pages: page 1 links only to page 2, which holds the third hit.
        site.model.hitsPerSearchPage = 2
        val board = SourceRoute("test", acode = "3", ctrid = "0", categoryId = "104", boardId = "5")
        val request = RemoteSearchRequest(board, RemoteSearchOptions("スレ"))
        val page = fetcher.postForm("${root}sch_result/", request.formFields())
        val next = Jsoup.parse(page.body, page.url).select(".paging a").map { RemoteSearchParser().searchCursor(it.absUrl("href"), request) }
        val none = RemoteSearchRequest(board, RemoteSearchOptions("該当なし"))

        assertEquals("${root}sch_result/", page.url)
        assertEquals(listOf(2), next.map { it?.page })
        assertEquals(1, Jsoup.parse(fetcher.fetch(next[0]!!.url).body).select(".srcResultList > ul > li").size)
        // No title or response in the model contains 該当なし, so the count label reads 0件.
        assertEquals("0件", RemoteSearchParser().parse(fetcher.postForm("${root}sch_result/", none.formFields()), none, 1).hitCountLabel)
    }
}
