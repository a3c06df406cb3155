/*
 * Groups a thread key and board key with their route keys.
 */
package jp.zalvavo.core.database.v2

data class RuntimeFavoriteContext(
    val threadKey: Long,
    val boardKey: Long,
    val threadRouteKey: Long,
    val boardRouteKey: Long,
)
