/*
 * Combines the area, category and board inputs for one board with a favorite flag and a nullable
 * last favorite refresh time.
 */
package jp.zalvavo.core.backup

import jp.zalvavo.core.database.v2.V2RuntimeAreaInput
import jp.zalvavo.core.database.v2.V2RuntimeBoardInput
import jp.zalvavo.core.database.v2.V2RuntimeCategoryInput

internal data class BackupRuntimeCatalogReference(
    val area: V2RuntimeAreaInput,
    val category: V2RuntimeCategoryInput,
    val board: V2RuntimeBoardInput,
    val isFavorite: Boolean,
    val lastFavoriteRefreshedAt: Long?,
)
