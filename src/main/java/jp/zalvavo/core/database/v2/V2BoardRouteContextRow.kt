/*
 * Query result pairing a board key with one of its routes.
 */
package jp.zalvavo.core.database.v2

data class V2BoardRouteContextRow(
    val boardKey: Long,
    val boardRouteKey: Long,
)
