/*
 * Wraps a single board key as a typed board identity.
 */
package jp.zalvavo.core.database.v2

data class RuntimeBoardIdentity(
    val boardKey: Long,
)
