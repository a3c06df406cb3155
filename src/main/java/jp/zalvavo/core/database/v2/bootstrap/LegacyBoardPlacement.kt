/*
 * Places one board under an area and category, with its own sort order and optional fetch time.
 */
package jp.zalvavo.core.database.v2.bootstrap

data class LegacyBoardPlacement(
    val areaId: String,
    val categoryId: String,
    val boardId: String,
    val sortOrder: Int,
    val lastFetchedAt: Long?,
)
