/*
 * Carries the freed and remaining byte totals, the remaining names and an optional error message.
 */
package jp.zalvavo.core.database.v2.cleanup

data class LegacyCleanupResult(
    val freedBytes: Long,
    val remainingBytes: Long,
    val remainingNames: List<String>,
    val errorMessage: String? = null,
)
