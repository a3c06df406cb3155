/*
 * Holds three maps, each keyed by a thread source id and giving a Long.
 */
package jp.zalvavo.core.database.v2.bootstrap

internal data class ImportedThreads(
    val threadKeyBySourceId: Map<String, Long>,
    val threadRouteBySourceId: Map<String, Long>,
    val boardRouteByThreadSourceId: Map<String, Long>,
)
