/*
 * Runs the thread reader end to end under Robolectric against a StandInSite whose SiteModel is
 * changed before the rule starts. The seed stores rows for threads 1000 and 1001 and marks both
 * opened, so both are listed in History. It also sets a 100-character collapse threshold, the
 * Revealable NG mode and the NG keyword よろしく, which the collapse and NG tests depend on. Each test
 * enters the reader through app.openFromHistory and then works by test tag or text. Some tests
 * post to the model while the reader is open, so the site serves responses it did not have at the
 * first load.
 */
package jp.zalvavo

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.swipeUp
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTouchInput
import jp.zalvavo.core.settings.LongResponseCollapseThreshold
import jp.zalvavo.core.settings.NgDisplayMode
import jp.zalvavo.standin.LatestVersion
import jp.zalvavo.standin.SiteModel
import jp.zalvavo.standin.SiteResponse
import jp.zalvavo.standin.StandInSite
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The reader, opened from the History tab on a thread of 120 responses read before. */
@RunWith(RobolectricTestRunner::class)
class ReaderTest {
    /**
     * The model is built and edited in the field initialiser, so every edit is in place before the
     * rule starts the site and the app fetches anything.
     */
    private val model = SiteModel.sample().apply {
        latestVersion = LatestVersion("1.0.0")
        // "長い" repeated 300 times is 600 characters, far above the 100-character threshold seeded
        // below, so the reader collapses this response behind expand-long-response.
        areas[0].categories[0].boards[0].threads[0].post("長い".repeat(300))
        // Response 5 begins with >>12 and then has >>1. A parser that matched the prefix >>1
        // inside >>12 would open response 1 instead of 12, which the anchor test checks.
        areas[0].categories[0].boards[0].threads[1].responses[4] = SiteResponse(5, ">>12 >>1 返信5")
    }

    /**
     * StartedApp chains the site start and the seed outside the compose rule, so these rows and
     * settings exist before MainActivity launches.
     */
    @get:Rule
    val app = StartedApp(StandInSite(model), seed = {
        storeThreads("1001", "1000")
        container.threadRepository.markThreadOpened("1000")
        container.threadRepository.markThreadOpened("1001")
        container.settingsRepository.setLongResponseCollapseThreshold(LongResponseCollapseThreshold.Characters100)
        container.settingsRepository.setNgDisplayMode(NgDisplayMode.Revealable)
        container.ngWordRepository.addKeyword("よろしく")
    })

    /**
     * Responses are lazily composed and fetched page by page, so a tag exists only after its item
     * comes near the viewport.
     */
    private fun scrollToResponse(no: Int) {
        // Pages load as they come into view: scroll on until the response is there.
        repeat(100) {
            // Stops as soon as the tag is in the tree, so no swipe is made once the response
            // exists.
            if (app.compose.onAllNodesWithTag("response-$no").fetchSemanticsNodes().isNotEmpty()) return
            app.compose.onNodeWithTag("reader-responses").performTouchInput { swipeUp() }
            app.compose.waitForIdle()
            Thread.sleep(300)
        }
        // This is reached only after 100 swipes without the tag; a 1 ms timeout makes it fail
        // almost at once, and waitFor prints the semantics tree.
        app.waitForTag("response-$no", 1)
    }

    @Test
    fun theMinimalTitleSettingDropsTheBoardFromTheHeader() {
        app.openFromHistory("テストスレ Part2")
        app.waitForTag("reader-board")
        app.compose.onNodeWithTag("reader-back").performClick()
        app.openTab("設定")
        // Switches the reader title to its minimal form, which this test expects to drop the board
        // name from the header.
        app.click("最小")
        app.openFromHistory("テストスレ Part2")
        // openFromHistory has already waited for reader-responses, so the header is composed and
        // an absent reader-board node means it was dropped.
        assertTrue(app.compose.onAllNodesWithTag("reader-board").fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun readsToTheEndAndRefreshShowsNewResponses() {
        app.openFromHistory("テストスレ Part2")
        app.waitForTag("response-1")
        scrollToResponse(120)
        // The thread holds 120 responses, so this post becomes number 121, and only a refresh can
        // load it.
        model.areas[0].categories[0].boards[0].threads[1].post("新着のレス")
        app.compose.onNodeWithTag("reader-refresh").performClick()
        scrollToResponse(121)
        app.waitForText("新着のレス")
    }

    @Test
    fun anAnchorOpensAPopupOfTheResponse() {
        app.openFromHistory("テストスレ Part2")
        app.waitForText(">>1 乙")
        // The unmerged tree reaches the text node itself, and tapping its left edge hits the
        // anchor at the start of the body.
        app.compose.onNodeWithText(">>1 乙", useUnmergedTree = true).performTouchInput { click(centerLeft) }
        app.waitForTag("popup-response-1")
    }

    @Test
    fun anAnchorOpensItsOwnResponseAndNotOneThatItsTextBeginsWith() {
        app.openFromHistory("テストスレ Part2")
        scrollToResponse(5)
        app.compose.onNodeWithText(">>12 >>1 返信5", useUnmergedTree = true).performTouchInput { click(centerLeft) }
        app.waitForTag("popup-response-12")
    }

    @Test
    fun aLongResponseIsCollapsedAndExpands() {
        app.openFromHistory("テストスレ Part1")
        app.waitForTag("expand-long-response")
        app.compose.onNodeWithTag("expand-long-response").performClick()
        app.compose.waitForIdle()
        app.waitForText("長い".repeat(300))
    }

    @Test
    fun anNgResponseIsHiddenAndRevealedOnRequest() {
        app.openFromHistory("テストスレ Part2")
        // A response containing the seeded NG keyword is replaced by this placeholder, because the
        // mode is Revealable rather than hidden outright.
        app.waitForTag("ng-hidden")
        app.compose.onNodeWithTag("ng-hidden").performClick()
        app.waitForText("スレ立てました", substring = true)
    }

    @Test
    fun aMarkIsSavedAndShownAgainAfterReopening() {
        app.openFromHistory("テストスレ Part2")
        app.waitForTag("response-number-2")
        // Tapping the response number opens the mark choices that response-mark-green belongs to.
        app.compose.onNodeWithTag("response-number-2").performClick()
        app.compose.onNodeWithTag("response-mark-green").performClick()
        app.compose.onNodeWithTag("reader-back").performClick()
        app.openFromHistory("テストスレ Part2")
        app.waitForTag("reader-responses")
        // Reopening reloads the list, so the scroll is retried until the item can be reached
        // rather than failing on the first try.
        app.compose.waitUntil(30_000) {
            runCatching { app.compose.onNodeWithTag("reader-responses").performScrollToNode(hasTestTag("response-2")) }.isSuccess
        }
        app.compose.onNode(hasTestTag("response-2") and SemanticsMatcher.expectValue(SemanticsProperties.StateDescription, "緑のマーク")).assertIsDisplayed()
    }

    @Test
    fun reopeningResumesAtTheSavedPosition() {
        app.openFromHistory("テストスレ Part2")
        app.waitForTag("response-1")
        // Once the opening load is over, read on a little.
        app.compose.waitUntil(30_000) { app.compose.onAllNodesWithTag("reader-loading").fetchSemanticsNodes().isEmpty() }
        repeat(5) { app.compose.onNodeWithTag("reader-responses").performTouchInput { swipeUp() } }
        app.compose.waitForIdle()
        app.compose.onNodeWithTag("reader-back").performClick()
        app.openFromHistory("テストスレ Part2")
        // Reopening is expected to restore the read position and show the marker at the previous
        // point.
        app.waitForTag("reader-previous-marker")
        app.compose.onNodeWithTag("reader-previous-marker").assertIsDisplayed()
    }

    @Test
    fun favoriteFromTheReader() {
        app.openFromHistory("テストスレ Part2")
        app.compose.onNodeWithTag("reader-favorite").performClick()
        app.compose.onNodeWithTag("reader-back").performClick()
        app.openTab("お気に入り")
        app.waitForText("テストスレ Part2")
    }
}
