package jp.zalvavo

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import jp.zalvavo.standin.LatestVersion
import jp.zalvavo.standin.SiteModel
import jp.zalvavo.standin.StandInSite
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The Home tab and a board's thread list, from the app's start against the stand-in site. (The
 * thread list's own page load stops at SourceRoute.parse, a blank literal: see the README.)
 */
@RunWith(RobolectricTestRunner::class)
class HomeAndThreadListTest {
    @get:Rule
    val app = StartedApp(StandInSite(SiteModel.sample().apply { latestVersion = LatestVersion("1.0.0") }))

    private fun openBoard(board: String) {
        app.waitForText("雑談")
        app.dismissGuides()
        app.compose.onNodeWithText("雑談").performClick()
        app.waitForText(board)
        app.compose.onNodeWithText(board).performScrollTo().performClick()
        app.compose.waitUntil(10_000) { app.compose.onAllNodesWithTag("thread-list").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun areaShowsCategoriesAndBoardsAndBackReturnsHome() {
        app.waitForText("関東")
        app.waitForText("趣味")
        openBoard("雑談掲示板")
        app.compose.onNodeWithTag("thread-list").assertExists()
        app.compose.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        app.compose.waitForIdle()
        assertTrue(app.compose.onAllNodesWithTag("thread-list").fetchSemanticsNodes().isEmpty())
        app.compose.onNodeWithText("雑談掲示板").assertExists()
    }

    @Test
    fun aBoardTheSiteAnswersWithAnErrorShowsTheMessage() {
        app.waitForText("雑談")
        // Listed by the area's menu, then gone from the site: its thread list answers 404.
        app.site.model.areas[0].categories[0].boards.removeAll { it.bid == "6" }
        openBoard("ニュース掲示板")
        app.compose.waitUntil(20_000) { app.compose.onAllNodesWithTag("thread-list-error").fetchSemanticsNodes().isNotEmpty() }
        app.compose.onNodeWithTag("thread-list-error").assertIsDisplayed()
        app.waitForText("HTTP 404", substring = true)
    }
}
