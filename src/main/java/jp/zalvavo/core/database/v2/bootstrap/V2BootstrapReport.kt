/*
 * Summarizes a ready bootstrap: its outcome, schema versions, logical digests, counts, byte sizes
 * and duration.
 */
package jp.zalvavo.core.database.v2.bootstrap

/**
 * Source fields and counts are nullable, and warnings default to an empty list.
 */
data class V2BootstrapReport(
    val outcome: V2BootstrapOutcome,
    val databaseName: String,
    val schemaVersion: Int,
    val sourceSchemaVersion: Int?,
    val sourceLogicalDigest: String?,
    val targetLogicalDigest: String,
    val counts: V2BootstrapCounts?,
    val legacyDatabasePreserved: Boolean,
    val legacyBytes: Long,
    val targetBytes: Long,
    val durationMillis: Long,
    val warnings: List<String> = emptyList()
)
