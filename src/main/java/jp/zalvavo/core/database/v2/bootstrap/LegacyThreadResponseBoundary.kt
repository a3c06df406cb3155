/*
 * Per thread, keeps the last acknowledged and last known response numbers, with an optional update
 * time.
 */
package jp.zalvavo.core.database.v2.bootstrap

data class LegacyThreadResponseBoundary(
    val threadId: String,
    val lastAcknowledgedResponseNo: Int,
    val lastKnownResponseNo: Int,
    val updatedAt: Long?
)
