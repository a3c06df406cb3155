/*
 * Holds two Long keys as an immutable value, compared and hashed by both fields.
 */
package jp.zalvavo.core.database.v2

data class V2RuntimeHistoryContext(
    val threadKey: Long,
    val threadRouteKey: Long,
)
