/*
 * Keeps a local catalog of areas, categories and boards in the V2Database catalog DAO, filled by
 * scraping the site's HTML through HtmlFetcher and the three extractors. The observe methods
 * return the DAO's streams unchanged, and the one-shot reads and writes run on Dispatchers.IO.
 * syncAreas writes the area rows. syncBoardsForArea then loads one of those rows by key, so areas
 * must be synced before their boards. shouldRefreshBoardsForArea and hasBoardsForArea let callers
 * decide whether a board sync is due.
 */
package jp.zalvavo.core.repository

import jp.zalvavo.core.database.BoardEntity
import jp.zalvavo.core.database.v2.SourceRoute
import jp.zalvavo.core.database.v2.V2Database
import jp.zalvavo.core.database.v2.V2RuntimeAreaInput
import jp.zalvavo.core.database.v2.V2RuntimeAreaRow
import jp.zalvavo.core.database.v2.V2RuntimeBoardInput
import jp.zalvavo.core.database.v2.V2RuntimeBoardRouteRow
import jp.zalvavo.core.database.v2.V2RuntimeBoardTreeRow
import jp.zalvavo.core.database.v2.V2RuntimeCategoryInput
import jp.zalvavo.core.database.v2.V2RuntimeFavoriteBoardRow
import jp.zalvavo.core.network.HtmlFetcher
import jp.zalvavo.core.parser.AreaExtractor
import jp.zalvavo.core.parser.BoardExtractor
import jp.zalvavo.core.parser.CategoryExtractor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow

/**
 * Holds no state of its own; every result comes from the DAO or from a fresh fetch.
 */
class CatalogRepository(
    private val database: V2Database,
    private val fetcher: HtmlFetcher,
    private val areaExtractor: AreaExtractor,
    private val categoryExtractor: CategoryExtractor,
    private val boardExtractor: BoardExtractor,
) {
    /**
     * Returned as is, without withContext; only the suspend reads below switch to IO.
     */
    fun observeBoardTree(): Flow<List<V2RuntimeBoardTreeRow>> =
        database.catalogDao().observeRuntimeBoardTree()

    fun observeAreas(): Flow<List<V2RuntimeAreaRow>> =
        database.catalogDao().observeRuntimeAreas()

    fun observeFavoriteBoards(): Flow<List<V2RuntimeFavoriteBoardRow>> =
        database.catalogDao().observeRuntimeFavoriteBoards()

    suspend fun getBoard(boardId: String): BoardEntity? = withContext(Dispatchers.IO) {
        database.catalogDao().getBoard(boardId)
    }

    suspend fun getBoardRoute(boardRouteKey: Long): V2RuntimeBoardRouteRow? = withContext(Dispatchers.IO) {
        database.catalogDao().getRuntimeBoardRoute(boardRouteKey)
    }

    /**
     * Resolves in two steps, from preferred key to route row, and yields null when the board has
     * no preferred route.
     */
    suspend fun getPreferredBoardRoute(boardId: String): V2RuntimeBoardRouteRow? = withContext(Dispatchers.IO) {
        val key = database.catalogDao().getPreferredRuntimeBoardRouteKey(boardId) ?: return@withContext null
        database.catalogDao().getRuntimeBoardRoute(key)
    }

    /**
     * Parses the URL before switching to IO and returns null if parsing fails or the URL has no
     * category or board id.
     */
    suspend fun getBoardRoute(sourceUrl: String): V2RuntimeBoardRouteRow? {
        val route = SourceRoute.parse(sourceUrl) ?: return null
        val categoryId = route.categoryId ?: return null
        val boardId = route.boardId ?: return null
        return withContext(Dispatchers.IO) {
            database.catalogDao().getRuntimeBoardRouteBySource(
                route.source,
                route.acode,
                route.ctrid,
                categoryId,
                boardId,
            )
        }
    }

    suspend fun syncAreas() {
        withContext(Dispatchers.IO) {
            // One timestamp is shared by every area row written in this sync, domestic and
            // overseas alike.
            val now = System.currentTimeMillis()

            val rootPage = fetcher.fetch(ROOT_URL)
            // Keeps only entries whose ctrid is "0" and drops the one whose areaId is "oversea",
            // because overseas countries come from their own index page below.
            val domesticAreas = areaExtractor.extract(ROOT_URL, rootPage.body)
                .filter { it.sourceCtrid == "0" && it.areaId != "oversea" }
                .map { area ->
                    V2RuntimeAreaInput(
                        source = "bakusai",
                        sourceAcode = area.sourceAcode,
                        sourceCtrid = area.sourceCtrid,
                        kind = area.kind,
                        name = area.name,
                        sourceUrl = SourceRoute(
                            source = "bakusai",
                            acode = area.sourceAcode,
                            ctrid = area.sourceCtrid,
                        ).areaMenuUrl(),
                        sortOrder = area.sortOrder,
                        fetchedAt = now,
                    )
                }
            // The domestic kind is replaced before the overseas page is fetched, so a failure
            // there leaves the new domestic rows already written.
            database.catalogDao().replaceDiscoveredAreas(
                kind = "domestic",
                inputs = domesticAreas,
            )

            val overseasPage = fetcher.fetch(OVERSEAS_INDEX_URL)
            // Unlike the root page, nothing from this page is filtered out.
            val overseasAreas = areaExtractor.extract(OVERSEAS_INDEX_URL, overseasPage.body)
                .map { area ->
                    V2RuntimeAreaInput(
                        source = "bakusai",
                        sourceAcode = area.sourceAcode,
                        sourceCtrid = area.sourceCtrid,
                        kind = area.kind,
                        name = area.name,
                        sourceUrl = SourceRoute(
                            source = "bakusai",
                            acode = area.sourceAcode,
                            ctrid = area.sourceCtrid,
                        ).areaMenuUrl(),
                        sortOrder = area.sortOrder,
                        fetchedAt = now,
                    )
                }
            database.catalogDao().replaceDiscoveredAreas(
                kind = "overseas_country",
                inputs = overseasAreas,
            )
        }
    }

    suspend fun syncBoardsForArea(areaKey: Long) {
        withContext(Dispatchers.IO) {
            // An unknown area key makes the sync a silent no-op.
            val area = database.catalogDao().getRuntimeArea(areaKey) ?: return@withContext
            val pageUrl = area.sourceUrl
            val page = fetcher.fetch(pageUrl)
            val fetchedAt = System.currentTimeMillis()
            // Combines acode and ctrid for the extractors, so acode "7" with ctrid "0" gives "7",
            // while ctrid "12" gives "7:12".
            val effectiveAcode = if (area.sourceCtrid == "0") {
                area.sourceAcode
            } else {
                "${area.sourceAcode}:${area.sourceCtrid}"
            }
            val extractedCategories = categoryExtractor.extract(effectiveAcode, pageUrl, page.body).map {
                    V2RuntimeCategoryInput(
                        categoryId = it.sectionId,
                        name = it.name,
                        sourceUrl = it.sourceUrl,
                        sortOrder = it.sortOrder,
                        sourceCategoryId = it.sourceCategoryId,
                    )
                }
            // Reads the same page body as the category pass, so it is fetched only once.
            val inputs = boardExtractor.extract(effectiveAcode, pageUrl, page.body)
                .filter { board ->
                    val route = SourceRoute.parse(board.sourceUrl)
                    // Because && binds tighter than ||, a board is kept if its URL does not parse
                    // or if it points to this exact acode and ctrid, which drops links into other
                    // areas.
                    route == null || route.acode == area.sourceAcode && route.ctrid == area.sourceCtrid
                }
                .map {
                    V2RuntimeBoardInput(
                        boardId = it.boardId,
                        categoryId = it.sectionId,
                        name = it.name,
                        sourceUrl = it.sourceUrl,
                        sortOrder = it.sortOrder,
                        sourceCategoryId = it.sourceCategoryId,
                    )
                }
            // Copies the extracted list so placeholders can be appended while
            // extractedCategories.size stays the base for their sort order.
            val categories = extractedCategories.toMutableList()
            val knownCategoryIds = categories.mapTo(mutableSetOf()) { it.categoryId }
            // Boards whose category was not extracted get a placeholder category appended after the known ones.
            inputs
                .filter { it.categoryId !in knownCategoryIds }
                .distinctBy { it.categoryId }
                .forEachIndexed { index, board ->
                    knownCategoryIds += board.categoryId
                    // For example, with 3 extracted categories and boards in unseen categories "x"
                    // then "y", "x" gets sortOrder 3 and "y" gets 4, each named "カテゴリ" plus its
                    // id. distinctBy keeps the index dense.
                    categories += V2RuntimeCategoryInput(
                        categoryId = board.categoryId,
                        name = "カテゴリ ${board.categoryId}",
                        sourceUrl = null,
                        sortOrder = extractedCategories.size + index,
                        sourceCategoryId = board.sourceCategoryId,
                    )
                }
            // Categories and boards for the area are handed over together with one fetch time,
            // which shouldRefreshBoardsForArea reads back.
            database.catalogDao().replaceRuntimeAreaCatalog(areaKey, categories, inputs, fetchedAt)
        }
    }

    /**
     * An area never fetched always needs a refresh. Otherwise a gap of exactly 86,400,000 ms
     * already counts as stale because the check uses >=.
     */
    suspend fun shouldRefreshBoardsForArea(areaKey: Long, now: Long = System.currentTimeMillis()): Boolean = withContext(Dispatchers.IO) {
        val lastFetchedAt = database.catalogDao().getRuntimeBoardLastFetchedAt(areaKey) ?: return@withContext true
        now - lastFetchedAt >= boardCacheTtlMillis
    }

    /**
     * All three counts must be positive and evaluation stops at the first zero, so an area with
     * routes but no categories reports false.
     */
    suspend fun hasBoardsForArea(areaKey: Long): Boolean = withContext(Dispatchers.IO) {
        val dao = database.catalogDao()
        dao.countRuntimeBoardRoutes(areaKey) > 0 &&
            dao.countRuntimeBoardPlacements(areaKey) > 0 &&
            dao.countRuntimeCategories(areaKey) > 0
    }

    /**
     * Flips the route's current stored flag, and an unknown key changes nothing.
     */
    suspend fun toggleBoardFavorite(boardRouteKey: Long) {
        withContext(Dispatchers.IO) {
            val current = database.catalogDao().getRuntimeBoardRoute(boardRouteKey) ?: return@withContext
            database.catalogDao().setRuntimeBoardFavorite(boardRouteKey, !current.isFavorite)
        }
    }

    private companion object {
        const val BASE_URL = "https://bakusai.com"
        const val ROOT_URL = "https://bakusai.com/"
        const val OVERSEAS_INDEX_URL = "https://bakusai.com/overarea/"
        /**
         * Twenty-four hours in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
         */
        const val boardCacheTtlMillis = 24L * 60L * 60L * 1000L
    }
}
