/*
 * Checks the reader on threads opened from History: the replies to a response, the reply tree, a
 * body link to an outside page, the quick bar, the filter and the unread marker. The model adds a
 * response with a URL to the first thread, and the seed stores and opens both test threads.
 */
package jp.zalvavo

import android.content.Intent
import androidx.compose.ui.test.click
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import jp.zalvavo.standin.LatestVersion
import jp.zalvavo.standin.SiteModel
import jp.zalvavo.standin.StandInSite
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The reader's replies, body links and unread marker, opened from History. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h720dp")
class ReaderLinksTest {
    private val model = SiteModel.sample().apply {
        latestVersion = LatestVersion("1.0.0")
        areas[0].categories[0].boards[0].threads[0].post("https://example.com/page")
    }
    /**
     * part1 is the same thread object that the site's model holds, and the unread test relies on
     * that: a response posted to it later is seen when the thread is reopened.
     */
    private val part1 = model.areas[0].categories[0].boards[0].threads[0]

    @get:Rule
    val app = StartedApp(StandInSite(model), seed = {
        storeThreads("1000", "1001")
        container.threadRepository.markThreadOpened("1000")
        container.threadRepository.markThreadOpened("1001")
    })

    @Test
    fun theRepliesOfAResponseOpenUnderIt() {
        app.openFromHistory("テストスレ Part2")
        app.waitForTag("response-replies-1")
        app.compose.onNodeWithTag("response-replies-1").performClick()
        app.waitForTag("popup-response-2")
        app.waitForTag("popup-response-4")
    }

    @Test
    fun theReplyTreeShowsTheRepliesOfAResponse() {
        app.openFromHistory("テストスレ Part2")
        app.waitForTag("response-number-1")
        app.compose.onNodeWithTag("response-number-1").performClick()
        app.compose.onNodeWithText("関連ツリー").performClick()
        app.waitForTag("combined-reply-preview-1")
        app.waitForTag("combined-tree-number-2")
    }

    @Test
    fun anOutsideLinkOpensOutsideTheApp() {
        app.openFromHistory("テストスレ Part1")
        app.waitForText("https://example.com/page")
        // The link text is found in the unmerged tree and tapped at its left edge, where the URL
        // text starts.
        app.compose.onNodeWithText("https://example.com/page", useUnmergedTree = true).performTouchInput { click(centerLeft) }
        app.compose.waitForIdle()
        val started = shadowOf(app.compose.activity).nextStartedActivity
        // Comparing a pair checks the action and the URL in one assertion.
        assertEquals(Intent.ACTION_VIEW to "https://example.com/page", started.action to started.dataString)
    }

    @Test
    fun theQuickBarMovesToTheEndAndTheTopAndOpensThePageOutside() {
        app.openFromHistory("テストスレ Part2")
        app.waitForTag("response-1")
        app.compose.onNodeWithContentDescription("末尾へ").performClick()
        app.waitForTag("response-50")
        // The test waits until response 1 has left the screen; otherwise the later wait after 先頭へ
        // would pass without any scrolling.
        app.compose.waitUntil(10_000) { app.compose.onAllNodesWithTag("response-1").fetchSemanticsNodes().isEmpty() }
        app.compose.onNodeWithContentDescription("先頭へ").performClick()
        app.waitForTag("response-1")
        app.compose.onNodeWithContentDescription("ブラウザで開く").performClick()
        val started = shadowOf(app.compose.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        // The page opened outside the app must be thread 1001's, and its URL carries that ID.
        assertTrue(started.dataString!!.contains("/1001/"))
    }

    @Test
    fun theFilterShowsOnlyMatchingResponses() {
        app.openFromHistory("テストスレ Part2")
        app.waitForTag("response-1")
        app.compose.onNodeWithTag("reader-filter").performTextReplacement("返信50")
        app.compose.onNodeWithTag("reader-filter").performImeAction()
        app.waitForTag("response-50")
        // With the filter 返信50 applied, response 1 has no node left.
        assertEquals(0, app.compose.onAllNodesWithTag("response-1").fetchSemanticsNodes().size)
    }

    @Test
    fun theUnreadMarkerSitsAfterTheLastReadResponseOnReopening() {
        app.openFromHistory("テストスレ Part1")
        app.waitForText("https://example.com/page")
        app.compose.onNodeWithTag("reader-back").performClick()
        // The new response is posted after the first reading, so on reopening it is the one unread
        // response and the marker sits before it.
        part1.post("新しいレス")
        app.openFromHistory("テストスレ Part1")
        app.waitForTag("reader-unread-marker")
        app.waitForText("新しいレス")
    }
}
