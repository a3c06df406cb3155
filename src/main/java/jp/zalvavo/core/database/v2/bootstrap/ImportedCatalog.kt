/*
 * Maps source ids and route contexts to numeric keys and route specs.
 */
package jp.zalvavo.core.database.v2.bootstrap

internal data class ImportedCatalog(
    val boardKeyBySourceId: Map<String, Long>,
    val routeByContext: Map<BoardRouteContext, Long>,
    val routeSpecByContext: Map<BoardRouteContext, BoardRouteSpec>,
)
