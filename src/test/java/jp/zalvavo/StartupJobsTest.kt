/*
 * Checks the jobs that run when the app starts: the new-version announcement, one-time guides, and
 * pruning of old stored responses. The seed fetches the first page of threads 1000 and 1001,
 * favourites 1001, and then stores both rows again with a last update two years back. restart
 * recreates the activity and waits long enough for the network version check to answer before each
 * assertion.
 */
package jp.zalvavo

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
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

/** What runs at the start: the new-version check, guides and the retention maintenance. */
@RunWith(RobolectricTestRunner::class)
class StartupJobsTest {
    private val model = SiteModel.sample()
    /**
     * 2 × 365 × 86,400,000 ms is 63,072,000,000 ms, which the seed writes as the threads' last
     * update.
     */
    private val twoYearsAgo = System.currentTimeMillis() - 2 * 365 * 86_400_000L

    @get:Rule
    val app = StartedApp(StandInSite(model), seed = {
        storeThreads("1000", "1001")
        container.threadRepository.fetchNextHeadPage("1000", 1)
        container.threadRepository.fetchNextHeadPage("1001", 1)
        container.threadRepository.toggleThreadFavorite("1001")
        storeThreads("1000", "1001", lastUpdatedAt = twoYearsAgo)
    })

    private fun restart() {
        app.compose.activityRule.scenario.recreate()
        app.waitForText("ホーム")
        // The version check answers over the network: give it time to show a dialog.
        Thread.sleep(2_000)
        app.compose.waitForIdle()
    }

    /**
     * Checks the tree once without waiting, so it is used only after restart has let the UI
     * settle.
     */
    private fun shown(text: String) = app.compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun aNewerVersionIsAnnouncedOnceAndAnOlderOneNever() {
        app.waitForText("新しいバージョンがあります")
        // Dismissing with 後で has to record the announcement, so the next start does not show it
        // again.
        app.compose.onNodeWithText("後で").performClick()
        restart()
        assertTrue(!shown("新しいバージョンがあります"))
        // A version older than 1.0.0 must never be announced, even though the dialog has already
        // been dismissed once.
        model.latestVersion = LatestVersion("0.9.0")
        restart()
        assertTrue(!shown("新しいバージョンがあります"))
    }

    @Test
    fun aGuideShownOnceDoesNotShowAgain() {
        model.latestVersion = LatestVersion("1.0.0")
        app.openTab("お気に入り")
        app.waitForText("お気に入りグループ")
        app.compose.onNodeWithText("スキップ").performClick()
        restart()
        app.openTab("お気に入り")
        app.compose.waitForIdle()
        assertTrue(!shown("お気に入りグループ"))
    }

    @Test
    fun oldResponsesOfANonFavoriteThreadArePrunedAndAFavoritesKept() {
        model.latestVersion = LatestVersion("1.0.0")
        app.waitForText("ホーム")
        val database = V2Database.buildExisting(app.compose.activity)
        // Pruning runs in the background after startup, so the count is polled until thread 1000,
        // which is not a favourite, has no responses.
        app.compose.waitUntil(10_000) { runBlocking { database.threadDao().countResponses("1000") } == 0 }
        // The favourite thread keeps every response from its first page, 50 here.
        assertEquals(50, runBlocking { database.threadDao().countResponses("1001") })
        database.close()
    }
}
