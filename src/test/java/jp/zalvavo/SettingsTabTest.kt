package jp.zalvavo

import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ApplicationProvider
import jp.zalvavo.core.settings.ReaderBodySize
import jp.zalvavo.core.settings.SettingsRepository
import jp.zalvavo.core.settings.ThemeMode
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Settings (J14–J17, J20) from the start, through the Settings tab. */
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
        val saved = SettingsRepository(ApplicationProvider.getApplicationContext())
        assertEquals(ThemeMode.Dark, saved.themeMode.value)
        assertEquals(ReaderBodySize.Large, saved.readerBodySize.value)
        app.compose.activityRule.scenario.recreate()
        openSettings()
        app.compose.onNodeWithText("ダーク").assertIsSelected()
    }

    @Test
    fun helpShowsItsTopics() {
        openSettings()
        app.click("使い方")
        app.waitForText("板とスレッドを開く", substring = true)
        app.click("02  スレッド・レスを検索する")
        app.waitForText("板内・エリア内で検索する")
    }
}
