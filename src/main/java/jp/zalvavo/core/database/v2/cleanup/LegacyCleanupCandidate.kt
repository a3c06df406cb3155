/*
 * Holds a generation key, a total byte count and a list of names.
 */
package jp.zalvavo.core.database.v2.cleanup

data class LegacyCleanupCandidate(
    val generationKey: String,
    val totalBytes: Long,
    val names: List<String>,
)
