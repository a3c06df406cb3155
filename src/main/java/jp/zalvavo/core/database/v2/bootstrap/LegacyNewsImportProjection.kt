/*
 * Rewrites a schema-11 snapshot so that threads on the news aggregate source are moved to the
 * concrete board named in their source URL. Each such thread's URL is checked, a category is
 * picked for its area, and a board and a placement are added when missing. One board map and one
 * placement list are shared across threads, so later threads see earlier additions. A thread that
 * fails any check throws, and the whole projection fails.
 */
package jp.zalvavo.core.database.v2.bootstrap

import java.net.URI
import jp.zalvavo.core.database.v2.NewsAggregateSource
import jp.zalvavo.core.database.v2.SourceRoute

internal fun projectLegacyNews(snapshot: LegacySchema11Snapshot): LegacySchema11Snapshot {
    // If no thread is on the aggregate source, the same snapshot is returned unchanged.
    if (snapshot.threads.none { NewsAggregateSource.matches(it.boardId) }) return snapshot
    // The map keeps insertion order, so existing boards stay in order and new boards go at the
    // end.
    val boardsById = snapshot.boards.associateBy { it.boardId }.toMutableMap()
    val projectedPlacements = snapshot.placements.toMutableList()
    val projectedThreads = snapshot.threads.map { thread ->
        if (!NewsAggregateSource.matches(thread.boardId)) {
            thread
        } else {
            // A parse failure becomes null here, and the check below rejects it.
            val uri = runCatching { URI(thread.sourceUrl) }.getOrNull()
            val route = runCatching { SourceRoute.parse(thread.sourceUrl) }.getOrNull()
            // Every condition must hold. The board id must be a non-empty run of ASCII digits, and
            // the route's thread id must equal the thread's own.
            if (uri?.scheme !in setOf("https", "http") ||
                uri?.host !in setOf("bakusai.com", "www.bakusai.com") ||
                uri?.path?.startsWith("/thr_res/") != true ||
                route?.isDomestic != true ||
                route.categoryId != "137" ||
                route.threadId != thread.threadId ||
                route.boardId.isNullOrEmpty() ||
                route.boardId.any { it !in '0'..'9' }
            ) {
                error("ニュース ${thread.threadId} の元URLから所属板を確認できません")
            }
            // A null result means the route's area has no matching category, which is also fatal.
            val category = categoriesFor(snapshot, route)
                ?: error("ニュース ${thread.threadId} の元URLに対応するエリアがありません")
            val boardId = requireNotNull(route.boardId)
            // Only the first thread of a board creates it, taking one past the highest placement
            // order in that area and category, or 0 if there is none. For example, orders 0 and 2
            // give 3.
            if (boardId !in boardsById) {
                boardsById[boardId] = LegacyBoard(
                    boardId = boardId,
                    areaId = route.acode,
                    categoryId = category.categoryId,
                    name = "ニュース ($boardId)",
                    sourceUrl = route.boardUrl(),
                    sortOrder = projectedPlacements
                        .filter { it.areaId == route.acode && it.categoryId == category.categoryId }
                        .maxOfOrNull { it.sortOrder }
                        ?.plus(1)
                        ?: 0,
                    isFavorite = false,
                    lastFetchedAt = null,
                    lastFavoriteRefreshedAt = null,
                )
            }
            // This avoids a duplicate placement for the same area, category and board. Because it
            // runs after the board is created, both get the same order.
            if (projectedPlacements.none {
                    it.areaId == route.acode && it.categoryId == category.categoryId && it.boardId == boardId
                }
            ) {
                projectedPlacements += LegacyBoardPlacement(
                    areaId = route.acode,
                    categoryId = category.categoryId,
                    boardId = boardId,
                    sortOrder = projectedPlacements
                        .filter { it.areaId == route.acode && it.categoryId == category.categoryId }
                        .maxOfOrNull { it.sortOrder }
                        ?.plus(1)
                        ?: 0,
                    lastFetchedAt = null,
                )
            }
            // Moves the thread onto the resolved board; its fifth and sixth properties are reset to null.
            thread.copy(thread.component1(), boardId, thread.component3(), thread.component4(), null, null)
        }
    }
    // Categories and any other snapshot fields carry over unchanged.
    return snapshot.copy(
        boards = boardsById.values.toList(),
        placements = projectedPlacements,
        threads = projectedThreads,
    )
}

// Lowest-ordered news category of the route's area.
private fun categoriesFor(snapshot: LegacySchema11Snapshot, route: SourceRoute): LegacyCategory? =
    snapshot.categories
        .filter { it.areaId == route.acode && it.sourceCategoryId == "137" }
        .minWithOrNull(compareBy(LegacyCategory::sortOrder, LegacyCategory::categoryId))
