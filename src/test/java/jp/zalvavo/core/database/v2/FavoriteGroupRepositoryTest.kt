/*
 * Drives FavoriteGroupRepository over a bootstrapped V2 database through the full life of a group.
 * It assigns one board to the default group, then creates, renames and deletes groups, checking
 * each sealed result, including the refusals. The area, board and route are inserted directly
 * through the import DAO so the board has a valid route to assign.
 */
package jp.zalvavo.core.database.v2

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import jp.zalvavo.core.database.AppDatabase
import jp.zalvavo.core.database.v2.bootstrap.MigrationEvaluationReset
import jp.zalvavo.core.database.v2.bootstrap.V2BootstrapResult
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowStatFs

@RunWith(RobolectricTestRunner::class)
class FavoriteGroupRepositoryTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun groupsAreCreatedRenamedAndDeletedWithTheirBoardsMoved() = runBlocking {
        val dir = context.getDatabasePath(AppDatabase.DATABASE_NAME).parentFile!!.apply { mkdirs() }
        // The bootstrap checks free space next to the legacy file, so Robolectric's StatFs is
        // given enough space for it to go on.
        ShadowStatFs.registerStats(dir.absolutePath, 1_000_000, 1_000_000, 1_000_000)
        // Any result other than Ready stops the test here.
        assertTrue(MigrationEvaluationReset(context, 100).bootstrap() is V2BootstrapResult.Ready)
        val database = V2Database.buildExisting(context)
        val repository = FavoriteGroupRepository(database = database)
        // single() asserts that a new install starts with exactly one group.
        val first = repository.observeGroups().first().single().favoriteGroupKey
        val import = database.importDao()
        val areaKey = import.insertArea(V2AreaEntity(source = "s", sourceAcode = "a", sourceCtrid = "c", kind = "k", name = "東京", sourceUrl = "u", sortOrder = 0, lastSeenAt = 1))
        val boardKey = import.insertBoard(V2BoardEntity(source = "s", sourceBoardId = "b", canonicalName = "雑談板"))
        val routeKey = import.insertBoardRoute(V2BoardRouteEntity(boardKey = boardKey, areaKey = areaKey, sourceCategoryId = "c", sourceUrl = "u", lastSeenAt = 1))
        assertTrue(repository.assignBoard(boardKey, first, routeKey) is AssignBoardResult.Assigned)

        // The name is stored trimmed, so " 旅行 " becomes 旅行, and the duplicate check below compares
        // against the trimmed form.
        val created = repository.createGroup(" 旅行 ") as CreateFavoriteGroupResult.Created
        assertEquals("旅行", created.name)
        assertEquals(CreateFavoriteGroupResult.DuplicateName("旅行"), repository.createGroup("旅行"))
        // A name that is only spaces trims to empty and is refused as invalid.
        assertEquals(CreateFavoriteGroupResult.InvalidName, repository.createGroup("  "))
        assertEquals(RenameFavoriteGroupResult.Renamed(created.groupKey, "旅"), repository.renameGroup(created.groupKey, "旅"))
        // Renaming to the current name reports NoChange rather than Renamed.
        assertEquals(RenameFavoriteGroupResult.NoChange, repository.renameGroup(created.groupKey, "旅"))
        // The first group holds one board, so deleting it without a target is refused with that
        // count.
        assertEquals(DeleteFavoriteGroupResult.TargetGroupRequired(1), repository.deleteGroup(first))
        // With a target given, the one board moves to 旅 and the group is deleted.
        assertEquals(DeleteFavoriteGroupResult.Deleted(1), repository.deleteGroup(first, created.groupKey))

        assertEquals("旅", repository.observeGroups().first().single().name)
        // An empty query matches every assignment; the single board now reports the renamed group.
        assertEquals("旅", repository.observeBoardAssignments("").first().single().groupName)
        // The repository refuses to delete the only remaining group.
        assertEquals(DeleteFavoriteGroupResult.LastGroup, repository.deleteGroup(created.groupKey))
        database.close()
    }
}
