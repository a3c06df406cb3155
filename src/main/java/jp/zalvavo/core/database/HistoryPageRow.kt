/*
 * Carries only a total count, as an immutable single-field value.
 */
package jp.zalvavo.core.database

data class HistoryPageRow(
    val totalCount: Int
)
