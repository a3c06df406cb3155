/*
 * Holds one area record and a check for the overseas placeholder.
 */
package jp.zalvavo.core.database.v2.bootstrap

data class LegacyArea(
    val areaId: String,
    val name: String,
    val sourceUrl: String,
    val sortOrder: Int,
    val lastFetchedAt: Long?,
) {
    /**
     * True when the id equals "oversea" or the source URL contains "/overarea"; both tests ignore
     * case.
     */
    val isOverseasPlaceholder: Boolean
        get() =
            areaId.equals("oversea", ignoreCase = true) ||
                sourceUrl.contains("/overarea", ignoreCase = true)
}
