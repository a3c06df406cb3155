/*
 * Record contents that EvalRebootstrapStateStore persists as JSON.
 */
package jp.zalvavo.core.database.v2.bootstrap

data class EvalResetState(
    val phase: EvalResetPhase,
    val originalFiles: Map<String, String?>,
    val sourceDigest: String,
    val readyGeneration: String? = null,
)
