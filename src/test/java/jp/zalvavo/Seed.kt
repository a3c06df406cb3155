package jp.zalvavo

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import jp.zalvavo.core.database.ThreadEntity
import jp.zalvavo.core.database.v2.SourceRoute
import jp.zalvavo.core.database.v2.V2Database
import jp.zalvavo.core.database.v2.bootstrap.MigrationEvaluationReset
import jp.zalvavo.standin.StandInSite
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

/**
 * Data stored before the app starts: the first area's boards from the site, and thread rows as a
 * board's thread list stores them (that list stops at a blank literal: see the README).
 */
class Seed(val site: StandInSite) : AutoCloseable {
    val context = ApplicationProvider.getApplicationContext<Context>()
    val database = runBlocking {
        MigrationEvaluationReset(context, 1).bootstrap()
        V2Database.buildExisting(context)
    }
    val container = BsAppContainer(context, database)

    init {
        runBlocking {
            container.catalogRepository.syncAreas()
            container.catalogRepository.syncBoardsForArea(container.catalogRepository.observeAreas().first().first().areaKey)
        }
    }

    /** Stores the rows of the first area's threads [tids] (last updated at [lastUpdatedAt], when given). */
    suspend fun storeThreads(vararg tids: String, lastUpdatedAt: Long? = null) {
        val area = site.model.areas[0]
        val rows = area.categories.flatMap { category ->
            category.boards.flatMap { board ->
                board.threads.filter { it.tid in tids }.map { thread ->
                    val url = SourceRoute("bakusai", area.acode, area.ctrid, category.ctgid, board.bid, thread.tid).threadUrl()
                    ThreadEntity(thread.tid, board.bid, thread.title, url, lastUpdatedAt = lastUpdatedAt)
                }
            }
        }
        database.threadDao().upsertThreads(rows)
    }

    override fun close() = container.close()
}
