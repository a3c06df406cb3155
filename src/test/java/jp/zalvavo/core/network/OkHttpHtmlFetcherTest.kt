package jp.zalvavo.core.network

import jp.zalvavo.core.database.v2.SourceRoute
import jp.zalvavo.core.parser.ParserHtmlSupport
import jp.zalvavo.core.parser.RuleBasedResponseExtractor
import jp.zalvavo.standin.StandInSite
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OkHttpHtmlFetcherTest {
    private val site = StandInSite().start()
    private val fetcher = OkHttpHtmlFetcher()
    /**
     * Thread 1001 of board 5, category 104, area 3 in the sample model, which has 120 responses.
     */
    private val thread = SourceRoute("test", acode = "3", ctrid = "0", categoryId = "104", boardId = "5", threadId = "1001")

    @After
    fun stop() = site.close()

    @Test
    fun fetchesAThreadPageFromTheStandInUnderTheSiteUrl() = runBlocking {
        val url = thread.threadReadUrl()

        val page = fetcher.fetch(url)

        assertEquals(200, page.statusCode)
        assertEquals(url, page.url)
        assertEquals("1001", ParserHtmlSupport.extractCanonicalThreadId(page.url, page.body))
        assertEquals((1..50).toList(), RuleBasedResponseExtractor().extract(page.url, page.body).map { it.responseNo })
    }

    @Test
    fun redirectedFinalUrlMapsBackToTheSite() = runBlocking {
        val moved = site.model.areas[0].categories[0].boards[0].threads.removeAt(1)
        site.model.areas[0].categories[0].boards[1].threads += moved
        val url = thread.areaMenuUrl().replace("/areamenu/", "/thr_res/") + "ctgid=104/bid=5/tid=1001/p=2/tp=1/"

        val page = fetcher.fetch(url)

        // page.url is the URL after the redirect, while requestedUrl keeps the one asked for; p=2
        // makes response 51 the first.
        assertEquals(url.replace("/bid=5/", "/bid=6/"), page.url)
        assertEquals(url, page.requestedUrl)
        assertEquals(51, RuleBasedResponseExtractor().extract(page.url, page.body).first().responseNo)
    }

    @Test
    fun unknownThreadAndBoardAnswerNotFound() = runBlocking {
        // Thread 9999 is in no board of area 3, so no redirect target is found and the route
        // answers 404; board 77 does not exist, so its board lookup fails first.
        assertEquals(404, fetcher.fetch(thread.copy(threadId = "9999").threadReadUrl()).statusCode)
        assertEquals(404, fetcher.fetch(thread.copy(boardId = "77", threadId = null).boardUrl()).statusCode)
    }
}
