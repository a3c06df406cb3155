/*
 * Carries both logical digests, import counts and warnings from importing.
 */
package jp.zalvavo.core.database.v2.bootstrap

data class V2Schema11ImportResult(
    val sourceLogicalDigest: String,
    val targetLogicalDigest: String,
    val counts: V2BootstrapCounts,
    val warnings: List<String>
)
