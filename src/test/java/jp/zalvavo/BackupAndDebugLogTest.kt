/*
 * Exports the configuration backup and the debug log, and imports the backup into a fresh install,
 * by tapping the Settings tab's buttons and answering the document launcher each one starts.
 * export registers a byte sink for a content URI on the shadow content resolver, then
 * answerDocument taps the button, hands back RESULT_OK with that URI and waits for the confirming
 * toast. The written text is read only after that toast. AnyThreadToast lets the app raise those
 * toasts from a thread without a looper.
 */
package jp.zalvavo

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import jp.zalvavo.standin.LatestVersion
import jp.zalvavo.standin.SiteModel
import jp.zalvavo.standin.StandInSite
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream

/** The configuration backup and the debug log, through the Settings tab's document launchers. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h720dp", shadows = [AnyThreadToast::class])
class BackupAndDebugLogTest {
    /**
     * The seed gives the backup something to carry: thread 1001 as a favorite and one NG keyword,
     * "spam". After the import these show as the count 1/300 and as the thread in Favorites.
     */
    @get:Rule
    val app = StartedApp(StandInSite(SiteModel.sample().apply { latestVersion = LatestVersion("1.0.0") }), seed = {
        storeThreads("1001")
        container.threadRepository.toggleThreadFavorite("1001")
        container.threadRepository.markThreadOpened("1001")
        container.ngWordRepository.addKeyword("spam")
    })

    /** Taps [button] in Settings and answers the document launcher it starts with [uri]. */
    private fun answerDocument(activity: Activity, button: String, uri: Uri, toast: String) {
        app.click(button)
        val shadow = shadowOf(activity)
        // The intent of the activity the tap started for a result is answered as a document picker
        // would answer it, with RESULT_OK and the chosen URI as data.
        shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(uri))
        // The app writes or reads the document in coroutines, so the toast is the only sign it
        // finished; this waits up to 10 seconds for it.
        app.compose.waitUntil(10_000) { ShadowToast.getTextOfLatestToast() == toast }
    }

    /** Exports through [button] to the document [uri] and returns what was written. */
    private fun export(button: String, uri: Uri, toast: String): String {
        val document = ByteArrayOutputStream()
        // The sink must be registered before the tap, because the app opens the output stream as
        // soon as the result arrives.
        shadowOf(app.compose.activity.contentResolver).registerOutputStream(uri, document)
        answerDocument(app.compose.activity, button, uri, toast)
        return document.toString(Charsets.UTF_8)
    }

    /**
     * Each call passes its own name, so every export writes to a new URI with a new sink and the
     * second log cannot contain the first one's bytes.
     */
    private fun exportDebugLog(name: String) =
        export("ログをエクスポート", Uri.parse("content://documents/$name"), "デバッグログをエクスポートしました")

    @Test
    fun theDebugLogRecordsWhileOnExportsAndClears() {
        app.waitForText("関東")
        app.openTab("設定")
        // Recording is switched on before the thread is opened, so that opening it writes a
        // session event to the log.
        app.compose.onNodeWithTag("switch-デバッグログを記録する").performScrollTo().performClick()
        app.openFromHistory("テストスレ Part2")
        app.waitForTag("response-1")
        app.openTab("設定")
        assertTrue(exportDebugLog("debug-log.jsonl").contains("\"event\":\"debug_session\""))
        app.click("ログを削除")
        app.compose.waitUntil(10_000) { ShadowToast.getTextOfLatestToast() == "デバッグログを削除しました" }
        assertFalse(exportDebugLog("debug-log-2.jsonl").contains("debug_session"))
    }

    @Test
    fun exportThenImportIntoAFreshInstallRestoresFavoritesAndNgKeywords() {
        app.waitForText("関東")
        app.openTab("設定")
        val uri = Uri.parse("content://documents/settings-backup.json")
        val backup = export("エクスポート", uri, "設定とお気に入りをエクスポートしました")

        // A fresh install: no database, then the backup opened from the Settings tab.
        app.compose.activityRule.scenario.close()
        val context = ApplicationProvider.getApplicationContext<Context>()
        // Deleting every database file of the application context makes the next launch start as a
        // fresh install.
        context.databaseList().forEach { context.deleteDatabase(it) }
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            lateinit var activity: Activity
            scenario.onActivity { activity = it }
            app.openTab("設定")
            // 0/300 confirms the fresh start has no keyword, so the later 1/300 can only come from
            // the imported "spam".
            app.waitForText("NGワード（0/300）")
            // The new activity's resolver serves the exported bytes, as UTF-8, for the same URI.
            shadowOf(activity.contentResolver).registerInputStream(uri, ByteArrayInputStream(backup.toByteArray(Charsets.UTF_8)))
            answerDocument(activity, "インポート", uri, "設定とお気に入りをインポートしました")
            app.waitForText("NGワード（1/300）")
            app.openTab("お気に入り")
            app.waitForText("テストスレ Part2")
        }
    }
}
