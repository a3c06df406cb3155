/*
 * Immutable value pairing a version with the integer list regexHits.
 */
package jp.zalvavo.core.repository

data class PreparedNgEvaluation(
    val version: Long,
    val regexHits: List<Int>
)
