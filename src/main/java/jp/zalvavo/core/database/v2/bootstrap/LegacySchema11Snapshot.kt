/*
 * Groups lists of legacy areas, categories, boards, placements, threads, response boundaries,
 * history and NG keywords into one value, with a skipped-area count and NG settings that may be
 * null.
 */
package jp.zalvavo.core.database.v2.bootstrap

/**
 * Being a data class, two snapshots are equal only when all ten properties match, and copy() can
 * replace single lists.
 */
data class LegacySchema11Snapshot(
    val areas: List<LegacyArea>,
    val skippedAreaCount: Int,
    val categories: List<LegacyCategory>,
    val boards: List<LegacyBoard>,
    val placements: List<LegacyBoardPlacement>,
    val threads: List<LegacyThread>,
    val responseBoundaries: List<LegacyThreadResponseBoundary>,
    val history: List<LegacyThreadHistory>,
    val ngSettings: LegacyNgSettings?,
    val ngKeywords: List<LegacyNgKeyword>,
)
