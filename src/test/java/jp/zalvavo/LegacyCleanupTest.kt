package jp.zalvavo

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import java.io.File
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import jp.zalvavo.core.database.v2.cleanup.LegacyDatabaseCleanupRepository
import jp.zalvavo.standin.LatestVersion
import jp.zalvavo.standin.SiteModel
import jp.zalvavo.standin.StandInSite
import org.json.JSONObject
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The old-data cleanup: offered at the start of a migrated install, it deletes the old database file. */
@RunWith(RobolectricTestRunner::class)
class LegacyCleanupTest {
    private val legacyFile: File
        get() = ApplicationProvider.getApplicationContext<Context>().getDatabasePath("bs-viewer.db")

    @get:Rule
    val app = StartedApp(StandInSite(SiteModel.sample().apply { latestVersion = LatestVersion("1.0.0") }), seed = {
        // A migrated install started nine times before, with an old database file left beside it.
        database.openHelper.writableDatabase.execSQL(
            "UPDATE migration_meta SET migrated_by_version_code = ?, source_schema_version = ?, source_logical_digest = ?, " +
                "target_logical_digest = coalesce(target_logical_digest, ?), completed_at = coalesce(completed_at, ?)",
            arrayOf<Any>(1, 9, "legacy", "v2", 1L),
        )
        val meta = requireNotNull(database.migrationDao().getMigrationMeta())
        File(context.noBackupFilesDir, "legacy-database-cleanup.json").writeText(
            JSONObject().put("format", 1).put("generationKey", "2:${meta.completedAt}:1").put("successfulStarts", 9)
                .put("offerAcknowledged", false).put("lastProcessToken", "earlier").toString(),
        )
        legacyFile.writeBytes(ByteArray(4096))
        // The repository is one per process, and the tests start the app many times in one process.
        LegacyDatabaseCleanupRepository::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    })

    @Test
    fun theOfferAppearsAfterMigrationAndDeletingFreesTheOldFile() {
        app.waitForText("旧データを整理できます")
        app.compose.onNodeWithText("削除する").performClick()
        app.waitForText("旧データを削除しますか？")
        app.compose.onNodeWithText("削除する").performClick()
        app.waitForText("旧データを削除しました")
        assertFalse(legacyFile.exists())
    }
}
