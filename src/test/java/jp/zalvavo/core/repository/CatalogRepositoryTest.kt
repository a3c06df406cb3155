package jp.zalvavo.core.repository

import androidx.test.core.app.ApplicationProvider
import jp.zalvavo.BsAppContainer
import jp.zalvavo.core.database.v2.V2Database
import jp.zalvavo.core.database.v2.bootstrap.MigrationEvaluationReset
import jp.zalvavo.standin.StandInSite
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Areas and boards load from the stand-in site into the database, as the Home tab asks for them. */
@RunWith(RobolectricTestRunner::class)
class CatalogRepositoryTest {
    private val site = StandInSite().start()
    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()

    @After
    fun stop() = site.close()

    @Test
    fun areasAndBoardsLoadIntoTheBoardTree() = runBlocking {
        MigrationEvaluationReset(context, 1).bootstrap()
        val container = BsAppContainer(context, V2Database.buildExisting(context))
        val catalog = container.catalogRepository
        catalog.syncAreas()
        val areas = catalog.observeAreas().first()
        // The sample model holds 関東 (area 3) and アメリカ (area 13, country 1).
        assertEquals(listOf("関東", "アメリカ"), areas.map { it.areaName })
        // The first area is 関東, whose menu lists boards 5 and 6 under category 104 and board 9
        // under 105.
        catalog.syncBoardsForArea(areas.first().areaKey)
        // Rows without a board name are filtered out, so only boards are compared.
        val tree = catalog.observeBoardTree().first().filter { it.boardName != null }
        assertEquals(listOf("雑談掲示板", "ニュース掲示板", "趣味掲示板"), tree.map { it.boardName })
        // The container is closed inside the test, since the @After method closes only the site.
        container.close()
    }
}
