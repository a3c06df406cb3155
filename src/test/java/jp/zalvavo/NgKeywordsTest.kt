/*
 * Checks the NG keyword editor's limit and its check on rules, then that a rule hides responses in
 * the reader. The seed adds 298 keywords, so the test reaches the limit of 300 in two accepted
 * additions. addRule picks the match type, enters the pattern and taps 追加.
 */
package jp.zalvavo

import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import jp.zalvavo.core.ng.NgMatchType
import jp.zalvavo.standin.LatestVersion
import jp.zalvavo.standin.SiteModel
import jp.zalvavo.standin.StandInSite
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** NG keywords from the Settings tab, applied in the reader. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h720dp")
class NgKeywordsTest {
    @get:Rule
    val app = StartedApp(StandInSite(SiteModel.sample().apply { latestVersion = LatestVersion("1.0.0") }), seed = {
        storeThreads("1001")
        container.threadRepository.markThreadOpened("1001")
        container.threadRepository.toggleThreadFavorite("1001")
        repeat(298) { container.ngWordRepository.addKeyword("ngword$it") }
    })

    private fun addRule(pattern: String, type: NgMatchType) {
        app.compose.onNodeWithTag("ng-add-type-${type.token}").performScrollTo().performClick()
        app.compose.onNodeWithTag("ng-add-pattern").performTextReplacement(pattern)
        app.click("追加")
    }

    @Test
    fun literalAndRegexKeywordsHideResponsesAndTheEditorRefusesBadRules() {
        app.openTab("設定")
        app.click("NGワード（298/300）")
        addRule("乙", NgMatchType.Literal)
        app.waitForText("299 / 300件")
        // "(" is not a valid regular expression, so the editor shows an error and the count stays
        // at 299.
        addRule("(", NgMatchType.Regex)
        app.waitForTag("ng-add-error")
        // The rule matches text that ends in 返信1 and one digit, such as 返信10 to 返信19. It is the
        // 300th entry.
        addRule("返信1[0-9]$", NgMatchType.Regex)
        app.waitForText("300 / 300件")
        // A 301st entry is refused with the limit message.
        addRule("もう一件", NgMatchType.Literal)
        app.waitForText("NGワードの上限は300件です。")
        app.openFromHistory("テストスレ Part2")
        app.waitForTag("response-2")
        app.waitForTag("ng-hidden")
    }
}
