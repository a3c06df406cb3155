/*
 * Bundles a board route key with an area key and a string source category id.
 */
package jp.zalvavo.core.database.v2

data class RuntimeRouteKeys(
    val boardRouteKey: Long,
    val areaKey: Long,
    val sourceCategoryId: String,
)
