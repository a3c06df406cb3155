/*
 * Pairs a key and a board route key with one URL.
 */
package jp.zalvavo.core.repository

data class BoardMoveRoute(
    val key: Long,
    val boardRouteKey: Long,
    val url: String,
)
