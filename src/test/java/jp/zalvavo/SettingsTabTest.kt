/*
 * Exercises the Settings tab through the running app: persisted theme and body size, back
 * navigation in the NG word pane, the Help topics, and the migration-reset control that appears
 * only in debug mode. Each test starts from openSettings, which first waits for the home list to
 * load so the tab bar is ready.
 */
package jp.zalvavo

import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import android.os.Process
import androidx.test.core.app.ApplicationProvider
import jp.zalvavo.core.settings.ReaderBodySize
import jp.zalvavo.core.settings.SettingsRepository
import jp.zalvavo.core.settings.ThemeMode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowProcess

/** Settings, Help and the migration reset from the start, through the Settings tab. */
@RunWith(RobolectricTestRunner::class)
class SettingsTabTest {
    @get:Rule
    val app = StartedApp()

    private fun openSettings() {
        app.waitForText("関東")
        app.openTab("設定")
    }

    @Test
    fun themeAndBodySizeAreSavedAndSurviveARestart() {
        openSettings()
        app.click("ダーク")
        app.click("大")
        // A fresh SettingsRepository reads what was persisted rather than the app's in-memory
        // state, so these asserts prove the choice was saved.
        val saved = SettingsRepository(ApplicationProvider.getApplicationContext())
        assertEquals(ThemeMode.Dark, saved.themeMode.value)
        assertEquals(ReaderBodySize.Large, saved.readerBodySize.value)
        // Recreating the activity rebuilds the UI from stored settings, so the selected theme must
        // come back from storage.
        app.compose.activityRule.scenario.recreate()
        openSettings()
        app.compose.onNodeWithText("ダーク").assertIsSelected()
    }

    @Test
    fun theDeviceBackOnTheNgWordPaneReturnsToTheList() {
        openSettings()
        // The pane's entry label includes the keyword count, 0 of a 300 limit here because nothing
        // was seeded.
        app.click("NGワード（0/300）")
        app.waitForText("NGワード")
        // Dispatches a device back press straight to the activity's dispatcher, which the pane
        // must consume instead of finishing the activity.
        app.compose.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        app.waitForText("NGワード（0/300）")
        assertFalse(app.compose.activity.isFinishing)
    }

    @Test
    fun helpShowsItsTopics() {
        openSettings()
        app.click("使い方")
        app.waitForText("板とスレッドを開く", substring = true)
        app.click("02  スレッド・レスを検索する")
        app.waitForText("板内・エリア内で検索する")
    }

    @Test
    fun theMigrationResetShowsInDebugModeOnlyAndRefusesWithoutItsSource() {
        openSettings()
        // The reset button must not be in the tree at all until debug logging is switched on.
        assertTrue(app.compose.onAllNodesWithText("再移行を予約して再起動").fetchSemanticsNodes().isEmpty())
        // The switch may sit below the visible area, so it is scrolled into view before the tap.
        app.compose.onNodeWithTag("switch-デバッグログを記録する").performScrollTo().performClick()
        app.click("再移行を予約して再起動")
        app.compose.onNodeWithText("予約して終了").performClick()
        // The legacy file's name is a blank literal (README), so the source check refuses and the app goes on.
        app.waitForText("予約して終了")
        // Robolectric's ShadowProcess records kill calls, so this confirms the process was not
        // killed.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()))
        assertFalse(app.compose.activity.isFinishing)
    }
}
