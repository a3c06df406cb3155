/*
 * Holds the three board route identifiers and maps them onto a SourceRoute.
 */
package jp.zalvavo.core.database.v2.bootstrap

import jp.zalvavo.core.database.v2.SourceRoute

internal data class BoardRouteContext(
    val areaId: String,
    val sourceCategoryId: String,
    val boardId: String,
) {
    /**
     * The source name and the ctrid of "0" are the same for every route.
     */
    fun toSourceRoute() = SourceRoute(
        source = "bakusai",
        acode = areaId,
        ctrid = "0",
        categoryId = sourceCategoryId,
        boardId = boardId,
    )
}
