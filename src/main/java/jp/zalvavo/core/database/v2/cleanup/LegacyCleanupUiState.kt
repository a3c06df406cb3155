/*
 * Holds the legacy cleanup screen's state as an immutable value; every field starts as false or
 * null.
 */
package jp.zalvavo.core.database.v2.cleanup

data class LegacyCleanupUiState(
    val checked: Boolean = false,
    val migrationSourceAvailable: Boolean = false,
    val candidate: LegacyCleanupCandidate? = null,
    val shouldOffer: Boolean = false,
    val busy: Boolean = false,
    val result: LegacyCleanupResult? = null,
    val operation: LegacyCleanupCandidate? = null
)
