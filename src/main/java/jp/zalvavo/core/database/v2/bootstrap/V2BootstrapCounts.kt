/*
 * Groups twelve Long row counts, one per migrated kind of record, into one value that a bootstrap
 * report can carry.
 */
package jp.zalvavo.core.database.v2.bootstrap

data class V2BootstrapCounts(
    val areas: Long,
    val boards: Long,
    val boardRoutes: Long,
    val threads: Long,
    val threadRoutes: Long,
    val responses: Long,
    val anchors: Long,
    val history: Long,
    val favoriteBoards: Long,
    val favoriteThreads: Long,
    val favoriteGroups: Long,
    val ngKeywords: Long
)
