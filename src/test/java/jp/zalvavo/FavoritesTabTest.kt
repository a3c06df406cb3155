/*
 * Checks the Favorites tab against a seed that stores thread 1001 as a favorite and marks the
 * board 雑談掲示板 as a favorite. The tests switch between the board and thread modes, open the thread,
 * and create, rename, assign and delete a favorite group. The helper click waits for a text before
 * tapping it. nameGroup fills the name field and waits for the new text before it saves.
 */
package jp.zalvavo

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.performTextReplacement
import jp.zalvavo.standin.LatestVersion
import jp.zalvavo.standin.SiteModel
import jp.zalvavo.standin.StandInSite
import kotlinx.coroutines.flow.first
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The Favorites tab and its group management, with a favorite board and thread stored before the start. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h720dp")
class FavoritesTabTest {
    @get:Rule
    val app = StartedApp(StandInSite(SiteModel.sample().apply { latestVersion = LatestVersion("1.0.0") }), seed = {
        storeThreads("1001")
        container.threadRepository.toggleThreadFavorite("1001")
        val board = container.catalogRepository.observeBoardTree().first().first { it.boardName == "雑談掲示板" }
        container.catalogRepository.toggleBoardFavorite(requireNotNull(board.boardRouteKey))
    })

    private fun openFavorites() {
        app.openTab("お気に入り")
        app.waitForText("テストスレ Part2")
        app.dismissGuides()
    }

    private fun click(text: String) {
        app.waitForText(text)
        app.compose.onNodeWithText(text).performClick()
    }

    private fun nameGroup(name: String) {
        app.waitForText("グループ名")
        app.compose.onNode(hasSetTextAction() and hasText("グループ名")).performTextReplacement(name)
        app.waitFor(hasSetTextAction() and hasText(name))
        click("保存")
    }

    @Test
    fun aFavoriteBoardAndThreadShowInTheirModesAndTheThreadOpens() {
        openFavorites()
        click("板")
        app.waitForText("雑談掲示板")
        click("スレ")
        click("テストスレ Part2")
        app.waitForTag("response-1")
    }

    @Test
    fun groupsAreCreatedRenamedAssignedAndDeleted() {
        openFavorites()
        app.compose.onNodeWithContentDescription("お気に入りグループを管理").performClick()
        app.compose.onNodeWithContentDescription("グループを作成").performClick()
        nameGroup("趣味")
        app.waitForText("作成しました: 趣味")
        app.compose.onNodeWithContentDescription("グループを作成").performClick()
        // Creating a second group with the same name must be refused with the duplicate message,
        // not produce another group.
        nameGroup("趣味")
        app.waitForText("同じ名前のグループがあります: 趣味")
        app.compose.onNodeWithContentDescription("趣味の操作").performClick()
        click("名前を変更")
        nameGroup("雑談")
        app.waitForText("変更しました: 雑談")
        click("板、スレ")
        app.waitForText("お気に入りスレ 1件")
        // More than one node shows グループ1, so the test takes the last of them.
        app.compose.onAllNodesWithText("グループ1").onLast().performClick()
        // Assigning the board to the group also moves its one favorite thread, as the message on
        // the next line reports.
        click("雑談  0/100")
        app.waitForText("雑談掲示板を設定しました（お気に入りスレ1件を移動）")
        click("グループ")
        app.compose.onNodeWithContentDescription("雑談の操作").performClick()
        click("グループを削除")
        // The deleted group's members go to グループ1, so the thread count stays at 1 and グループ1 is
        // still shown afterwards.
        click("グループ1  0/100")
        click("削除")
        app.waitForText("雑談を削除しました")
        click("板、スレ")
        app.waitForText("お気に入りスレ 1件")
        app.compose.onAllNodesWithText("グループ1").onLast().assertIsDisplayed()
    }
}
