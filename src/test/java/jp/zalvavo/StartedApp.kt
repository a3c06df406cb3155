package jp.zalvavo

import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ComposeTimeoutException
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.printToString
import jp.zalvavo.standin.StandInSite
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.junit.runner.Description
import org.junit.runners.model.Statement

/** The app started from MainActivity, with the stand-in site running (and pointed at) around it. */
class StartedApp(val site: StandInSite = StandInSite(), val seed: (suspend Seed.() -> Unit)? = null) : TestRule {
    val compose = createAndroidComposeRule<MainActivity>()

    override fun apply(base: Statement, description: Description): Statement =
        RuleChain.outerRule(object : ExternalResource() {
            override fun before() {
                site.start()
                seed?.let { runBlocking { Seed(site).run { use { it() } } } }
            }

            override fun after() = site.close()
        }).around(compose).apply(base, description)

    /** Waits (real time: the app fetches from the stand-in) until some node shows [text]. */
    fun waitForText(text: String, substring: Boolean = false, timeoutMillis: Long = 30_000) =
        waitFor(hasText(text, substring = substring), timeoutMillis)

    fun waitForTag(tag: String, timeoutMillis: Long = 30_000) = waitFor(hasTestTag(tag), timeoutMillis)

    /** Waits until some node matches [matcher]; on a timeout prints every root's tree. */
    fun waitFor(matcher: SemanticsMatcher, timeoutMillis: Long = 30_000) {
        try {
            compose.waitUntil(timeoutMillis) {
                // The test dispatcher lets the app's coroutines write state on a worker thread after a
                // suspension; announce those writes, as the app's main thread does.
                Snapshot.sendApplyNotifications()
                compose.onAllNodes(matcher, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
            }
        } catch (timeout: ComposeTimeoutException) {
            println(compose.onAllNodes(isRoot(), useUnmergedTree = true).printToString(Int.MAX_VALUE))
            throw timeout
        }
    }

    /** Waits for [text], scrolls it into view and taps it. */
    fun click(text: String) {
        waitForText(text)
        compose.onNodeWithText(text).performScrollTo().performClick()
    }

    /** Opens the thread [title] from the History tab in its reader. */
    fun openFromHistory(title: String) {
        openTab("履歴")
        waitForText(title)
        compose.onNodeWithText(title).performClick()
        waitForTag("reader-responses")
        dismissGuides()
    }

    /** Closes the guides on screen (each shows once). */
    fun dismissGuides() {
        for (close in listOf("スキップ", "タップして閉じる")) {
            while (compose.onAllNodesWithText(close).fetchSemanticsNodes().isNotEmpty()) compose.onAllNodesWithText(close)[0].performClick()
        }
    }

    /** Taps the bottom-bar tab [label] (other nodes may show the same text). */
    fun openTab(label: String) {
        waitForText(label)
        compose.onNode(hasText(label) and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab)).performClick()
    }
}
