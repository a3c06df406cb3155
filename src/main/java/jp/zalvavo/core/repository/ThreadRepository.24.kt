package jp.zalvavo.core.repository

import java.net.URLEncoder
import java.nio.charset.StandardCharsets

import jp.zalvavo.core.database.BoardEntity
import jp.zalvavo.core.database.v2.SourceRoute
import jp.zalvavo.core.database.v2.V2RuntimeBoardRouteRow

internal fun buildThreadSearchUrl(boardUrl: String, query: String, page: Int): String {
    // URLEncoder turns spaces into "+", but this value goes into a path segment, so spaces become
    // %20. A literal plus is already %2B and is unaffected.
    val encodedQuery = URLEncoder.encode(query, StandardCharsets.UTF_8.name()).replace("+", "%20")
    // If boardUrl does not parse, or lacks a category or board id, the board URL is returned
    // unchanged as the search URL.
    val route = SourceRoute.parse(boardUrl)?.takeIf { it.categoryId != null && it.boardId != null } ?: return boardUrl
    val searchUrl = route
        .boardUrl()
        .replaceFirst("/thr_tl/", "/sch_in_thr_bbs2/") +
        "word=$encodedQuery/"
    // Any page of 1 or less, including 0 or negative, gives the first page. For example, page 3
    // gives ".../word=abc/p=3/".
    return if (page <= 1) {
        searchUrl
    } else {
        "${searchUrl.removeSuffix("/")}/p=$page/"
    }
}

private fun V2RuntimeBoardRouteRow.toLegacyBoardEntity(): BoardEntity =
    BoardEntity(
        id = boardId,
        domain = if (sourceCtrid == "0") {
            sourceAcode
        } else {
            "$sourceAcode:$sourceCtrid"
        },
        categoryId = categoryId,
        boardName = boardName,
        boardUrl = sourceUrl,
        lastKnownThreadCount = 0,
        isStarred = isFavorite,
        lastCachedAt = lastFetchedAt,
        lastStarRefreshedAt = lastFavoriteRefreshedAt
    )
