/*
 * Patrol mode skips initial sync when a known positive total is already loaded; an unknown total
 * never suppresses it.
 */
@file:JvmName("ReaderInitialSyncPolicyKt")

package jp.zalvavo.feature.threadreader

internal fun shouldSuppressPatrolInitialSync(
    isPatrol: Boolean,
    knownTotalResponses: Int?,
    loadedResponseCount: Int,
): Boolean {
    val total = knownTotalResponses ?: return false
    return isPatrol &&
        total > 0 &&
        loadedResponseCount >= total
}
