/*
 * Pairs a board route context with its optional last fetch time.
 */
package jp.zalvavo.core.database.v2.bootstrap

internal data class BoardRouteSpec(val context: BoardRouteContext, val lastFetchedAt: Long?)
