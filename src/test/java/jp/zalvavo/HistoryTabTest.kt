/*
 * Checks the History tab's order and paging, the deletion of entries together with their cached
 * responses, and favoriting from a row. The model adds 101 threads to the first board; the seed
 * stores these and threads 1000 and 1001, 103 in all, then opens them in a known order.
 * openHistory waits first for the total and then for a row, because the two come from separate
 * queries.
 */
package jp.zalvavo

import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import jp.zalvavo.core.database.v2.V2Database
import jp.zalvavo.standin.LatestVersion
import jp.zalvavo.standin.SiteModel
import jp.zalvavo.standin.StandInSite
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The History tab: threads read before, newest first, 100 a page. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h720dp")
class HistoryTabTest {
    private val model = SiteModel.sample().apply {
        latestVersion = LatestVersion("1.0.0")
        // 101 extra threads, with IDs 2000 to 2100, take the history past one page of 100.
        areas[0].categories[0].boards[0].apply { repeat(101) { thread("${2000 + it}", "履歴スレ$it") } }
    }

    @get:Rule
    val app = StartedApp(StandInSite(model), seed = {
        val older = (0 until 101).map { "${2000 + it}" }
        storeThreads("1000", "1001", *older.toTypedArray())
        older.forEach { container.threadRepository.markThreadOpened(it); Thread.sleep(2) }
        container.threadRepository.fetchNextHeadPage("1001", 1)
        container.threadRepository.markThreadOpened("1000")
        Thread.sleep(2)
        container.threadRepository.markThreadOpened("1001")
    })

    private fun openHistory() {
        app.openTab("履歴")
        app.waitForText("全103件 / 1ページ目")
        // The count and the rows come from two queries: wait for the rows too.
        app.waitForText("テストスレ Part2")
    }

    /**
     * Returns the node's top edge in root coordinates, so a smaller value means higher on the
     * screen.
     */
    private fun top(text: String) = app.compose.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top

    @Test
    fun newestFirstAndAHundredAPage() {
        openHistory()
        assertTrue(top("テストスレ Part2") < top("テストスレ Part1"))
        app.compose.onNodeWithText("次の100件").performClick()
        app.waitForText("全103件 / 2ページ目")
        // Page 2 holds 103 − 100 = 3 entries, the three opened earliest, and 履歴スレ0 was opened
        // first of all.
        app.waitForText("履歴スレ0")
    }

    @Test
    fun deletingTwoEntriesWithTheirCache() {
        openHistory()
        app.compose.onNodeWithText("テストスレ Part2").performTouchInput { longClick() }
        app.waitForText("1件選択中")
        app.compose.onNodeWithText("テストスレ Part1").performClick()
        app.waitForText("2件選択中")
        app.compose.onNodeWithText("削除").performClick()
        app.compose.onNodeWithText("全削除").performClick()
        // Removing two entries leaves 103 − 2 = 101.
        app.waitForText("全101件 / 1ページ目")
        // As in openHistory, the rows may follow the count a frame late.
        app.compose.waitUntil(30_000) { app.compose.onAllNodesWithText("テストスレ Part2").fetchSemanticsNodes().isEmpty() }
        // The database is opened directly to prove that 全削除 also removed thread 1001's stored
        // responses; it is closed after the check.
        val database = V2Database.buildExisting(app.compose.activity)
        assertEquals(0, runBlocking { database.threadDao().countResponses("1001") })
        database.close()
    }

    @Test
    fun favoritingFromHistoryShowsInFavorites() {
        openHistory()
        // The first ☆ node is taken to be on the Part2 row, which is why the test looks for that
        // thread in Favorites.
        app.compose.onAllNodesWithText("☆")[0].performClick()
        app.openTab("お気に入り")
        app.waitForText("テストスレ Part2")
    }
}
