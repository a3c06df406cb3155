/*
 * Pairs a thread identifier with the time it was last opened.
 */
package jp.zalvavo.core.database.v2.bootstrap

data class LegacyThreadHistory(
    val threadId: String,
    val lastOpenedAt: Long
)
