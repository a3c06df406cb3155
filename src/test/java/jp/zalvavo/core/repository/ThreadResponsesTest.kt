package jp.zalvavo.core.repository

import jp.zalvavo.Seed
import jp.zalvavo.standin.StandInSite
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * A thread's responses load from the stand-in site page by page. The thread row is stored as the
 * board's thread list stores it (that list itself stops at a blank literal: see the README).
 */
@RunWith(RobolectricTestRunner::class)
class ThreadResponsesTest {
    private val site = StandInSite().start()

    @After
    fun stop() = site.close()

    @Test
    fun responsesLoadPageByPageWithTheirAnchors() = runBlocking {
        Seed(site).use { seed ->
            seed.storeThreads("1001")
            val threads = seed.container.threadRepository
            assertEquals(listOf(50, 50, 20), (1..3).map { threads.fetchNextHeadPage("1001", it) })
            assertEquals((1..120).toList(), threads.observeResponses("1001").first().map { it.responseNo })
            val anchors = threads.observeAnchors("1001").first().map { it.sourceResponseNo to it.targetResponseNo }
            assertEquals(listOf(2 to 1, 4 to 1, 4 to 2), anchors.take(3))
        }
    }
}
