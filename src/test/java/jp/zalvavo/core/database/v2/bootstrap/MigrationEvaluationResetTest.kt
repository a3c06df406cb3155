/*
 * Runs MigrationEvaluationReset.bootstrap over three starting states: no legacy database, a legacy
 * Room database with one or two rows in each table, and a raw SQLite file at schema version 10.
 * ready unwraps a Ready result or fails with the result's text, and the tests compare its outcome
 * and migration counts with what the new V2 database then holds. Before each test, freeSpace
 * registers StatFs figures for the databases directory.
 */
package jp.zalvavo.core.database.v2.bootstrap

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import jp.zalvavo.core.database.AppDatabase
import jp.zalvavo.core.database.AreaEntity
import jp.zalvavo.core.database.BoardCategoryEntity
import jp.zalvavo.core.database.BoardEntity
import jp.zalvavo.core.database.FavoriteThreadStateEntity
import jp.zalvavo.core.database.NgKeywordEntity
import jp.zalvavo.core.database.ResponseEntity
import jp.zalvavo.core.database.ThreadEntity
import jp.zalvavo.core.database.ThreadHistoryEntity
import jp.zalvavo.core.database.v2.V2Database
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowStatFs

@RunWith(RobolectricTestRunner::class)
class MigrationEvaluationResetTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Before
    fun freeSpace() {
        // The coordinator asks StatFs for at least 128 MiB next to the legacy file.
        val dir = context.getDatabasePath(AppDatabase.DATABASE_NAME).parentFile!!.apply { mkdirs() }
        ShadowStatFs.registerStats(dir.absolutePath, 1_000_000, 1_000_000, 1_000_000)
    }

    /**
     * runBlocking lets the plain test method without a coroutine body call the suspending
     * bootstrap.
     */
    private fun bootstrap() = runBlocking { MigrationEvaluationReset(context, 100).bootstrap() }

    /**
     * Returns the report of a Ready result; any other result throws with its toString, so a wrong
     * state is shown in the failure.
     */
    private fun ready(result: V2BootstrapResult) = (result as? V2BootstrapResult.Ready)?.report
        ?: error("not ready: $result")

    @Test
    fun newInstallIsReadyOpensAndIsAlreadyReadyOnTheNextStart() = runBlocking {
        assertEquals(V2BootstrapOutcome.NewInstall, ready(bootstrap()).outcome)
        val database = V2Database.buildExisting(context)
        // A new install has an empty catalog but one default group, named グループ1.
        assertEquals(0, database.catalogDao().totalAreaCount())
        assertEquals("グループ1", database.favoriteGroupDao().observeGroupSummaries().first().single().name)
        database.close()

        // A second bootstrap on the same files must see the V2 database already in place and
        // report AlreadyReady rather than NewInstall.
        assertEquals(V2BootstrapOutcome.AlreadyReady, ready(bootstrap()).outcome)
    }

    @Test
    fun schema11DatabaseMigratesWithItsRows() = runBlocking {
        // Builds the legacy database with the current AppDatabase Room class, so its version is
        // what the test expects to migrate, schema 11.
        val legacy = Room.databaseBuilder(context, AppDatabase::class.java, AppDatabase.DATABASE_NAME).build()
        legacy.catalogDao().upsertAreas(listOf(AreaEntity("a1", "東京", "https://example.invalid/a1", 0)))
        legacy.catalogDao().upsertCategories(listOf(BoardCategoryEntity("a1", "c1", "雑談", sortOrder = 0)))
        legacy.catalogDao().upsertBoards(
            listOf(BoardEntity("b1", "a1", "c1", "雑談板", "https://example.invalid/b1", 0, isFavorite = true)),
        )
        legacy.threadDao().upsertThreads(
            listOf(
                ThreadEntity("t1", "b1", "最初のスレ", "https://example.invalid/t1", totalResponses = 2, isFavorite = true, favoriteAddedAt = 5L),
                ThreadEntity("t2", "b1", "次のスレ", "https://example.invalid/t2"),
            ),
        )
        legacy.threadDao().upsertResponses(
            listOf(ResponseEntity("t1", 1, bodyRaw = "こんにちは", bodyNormalized = "こんにちは")),
        )
        // Read state for t1: read up to response 1 out of 2 known, which must keep
        // lastReadResponseNo 1 after migration.
        legacy.favoriteDao().upsertThreadState(FavoriteThreadStateEntity("t1", lastReadResponseNo = 1, lastKnownResponseNo = 2))
        legacy.favoriteDao().upsertThreadHistory(ThreadHistoryEntity("t2", 7L))
        // Writes the NG settings row before a keyword is inserted.
        legacy.ngWordDao().ensureSettings()
        legacy.ngWordDao().insertKeyword(NgKeywordEntity(keyword = "広告", createdAt = 1L, updatedAt = 1L))
        legacy.close()

        val report = ready(bootstrap())
        assertEquals(V2BootstrapOutcome.Migrated, report.outcome)
        val counts = report.counts!!
        // In order, one each of area, board, response, history, favourite board, favourite thread
        // and NG keyword, and two threads, t1 and t2.
        assertEquals(listOf(1L, 1L, 2L, 1L, 1L, 1L, 1L, 1L), counts.run {
            listOf(areas, boards, threads, responses, history, favoriteBoards, favoriteThreads, ngKeywords)
        })

        val database = V2Database.buildExisting(context)
        // The reported counts must match the rows the new database actually holds.
        assertEquals(counts.areas, database.catalogDao().totalAreaCount().toLong())
        assertEquals(counts.threads, database.threadDao().threadCount().toLong())
        val favorite = database.favoriteGroupDao().observeFavoriteThreads(null).first().single()
        // The favourite thread keeps its title and is joined to its migrated board's name.
        assertEquals("最初のスレ" to "雑談板", favorite.title to favorite.boardName)
        assertEquals(1, database.favoriteDao().getThreadState("t1")!!.lastReadResponseNo)
        assertEquals(listOf("広告"), database.ngWordDao().getKeywordBackups().map { it.keyword })
        // Each table holds one row, so this cross join yields exactly one row with the response
        // body and the history time.
        database.openHelper.readableDatabase.query(
            "SELECT r.body_raw, h.last_opened_at FROM responses r, thread_history h",
        ).use { cursor ->
            cursor.moveToFirst()
            assertEquals("こんにちは" to 7L, cursor.getString(0) to cursor.getLong(1))
        }
        database.close()
    }

    @Test
    fun unsupportedLegacySchemaFailsWithoutRetry() {
        // A bare SQLite file with user_version 10 is a legacy schema the bootstrap does not
        // migrate.
        SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(AppDatabase.DATABASE_NAME), null).use { it.version = 10 }

        // The cast fails the test if the result is not Failed.
        val failed = bootstrap() as V2BootstrapResult.Failed

        assertEquals("旧DB schema 10 は未検証です。この評価版はschema 11だけを移行します", failed.userMessage)
        assertFalse(failed.retryable)
        // The failure must leave no V2 database file behind.
        assertFalse(context.getDatabasePath(V2Database.DATABASE_NAME).exists())
    }
}
