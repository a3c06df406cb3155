/*
 * Builds a configuration in one database and the settings store, exports it as JSON, deletes every
 * database file, and imports that JSON into a new database. The source holds a favourite board
 * 2001 assigned to the group 巡回, a favourite thread 9001, the NG keyword spam and the Dark theme.
 * Each piece is then read back from the target to show it came through the backup.
 */
package jp.zalvavo.core.backup

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import jp.zalvavo.core.database.ThreadEntity
import jp.zalvavo.core.database.v2.SourceRoute
import jp.zalvavo.core.database.v2.V2Database
import jp.zalvavo.core.database.v2.V2FavoriteThreadGroupBoardEntity
import jp.zalvavo.core.database.v2.V2FavoriteThreadGroupEntity
import jp.zalvavo.core.database.v2.V2RuntimeAreaInput
import jp.zalvavo.core.database.v2.V2RuntimeBoardInput
import jp.zalvavo.core.database.v2.V2RuntimeCategoryInput
import jp.zalvavo.core.repository.NgWordRepository
import jp.zalvavo.core.settings.SettingsRepository
import jp.zalvavo.core.settings.ThemeMode
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConfigBackupRepositoryTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun exportThenImportIntoAFreshDatabaseRestoresTheConfiguration() = runBlocking {
        val settings = SettingsRepository(context)
        val source = V2Database.buildNewInstall(context)
        // A board route built from source, area code, ctrid, category 101 and board 2001; its URLs
        // feed the catalog rows and, with a thread id added, the thread row.
        val board = SourceRoute("bakusai", "13", "0", "101", "2001")
        source.catalogDao().upsertRuntimeCatalogReference(
            V2RuntimeAreaInput("bakusai", "13", "0", "domestic", "東京", board.areaMenuUrl(), 0, 1L),
            V2RuntimeCategoryInput("101", "雑談", null, 0),
            V2RuntimeBoardInput("2001", "101", "雑談板", board.boardUrl(), 0),
            isFavorite = true,
            lastFavoriteRefreshedAt = null,
        )
        // Looks up the preferred route key for board 2001 and then the route itself; either !!
        // fails the test if the catalog insert produced no route.
        val route = source.catalogDao().getRuntimeBoardRoute(source.catalogDao().getPreferredRuntimeBoardRouteKey("2001")!!)!!
        val groupKey = source.favoriteGroupDao().insertGroup(V2FavoriteThreadGroupEntity(name = "巡回", sortOrder = 1, createdAt = 1L, updatedAt = 1L))
        // Assigns the board to the new group through its route, so the backup must carry the group
        // link as well as the favourite flag.
        source.favoriteGroupDao().upsertBoardAssignment(V2FavoriteThreadGroupBoardEntity(route.boardKey, groupKey, route.boardRouteKey, 1L))
        val threadUrl = board.copy(threadId = "9001").threadReadUrl()
        source.threadDao().upsertThreads(listOf(ThreadEntity("9001", "2001", "スレ", threadUrl, isFavorite = true, favoriteAddedAt = 5L)))
        NgWordRepository(source, settings).addKeyword("spam")
        settings.setThemeMode(ThemeMode.Dark)

        // The JSON string is the only thing carried across to the target database.
        val json = ConfigBackupRepository(source, settings).exportJson()
        source.close()
        // Deleting every database file means nothing in the target can come from the source except
        // the import.
        context.databaseList().forEach { context.deleteDatabase(it) }
        // Resetting the theme to System means the later Dark can only have been restored by the
        // import.
        settings.setThemeMode(ThemeMode.System)
        val target = V2Database.buildNewInstall(context)

        ConfigBackupRepository(target, settings).importJson(json)

        // Only the favourite thread 9001 is expected, so the import brings favourites back and not
        // just any thread rows.
        assertEquals(listOf("9001"), target.threadDao().getFavoriteThreadIds())
        assertEquals(listOf("2001"), target.catalogDao().getFavoriteBoardBackups().map { it.boardId })
        assertTrue(target.favoriteGroupDao().getGroups().any { it.name == "巡回" })
        assertEquals(listOf("spam"), target.ngWordDao().getKeywordBackups().map { it.keyword })
        assertEquals(ThemeMode.Dark, SettingsRepository(context).themeMode.value)
        target.close()
    }
}
