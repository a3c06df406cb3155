/*
 * Lists each outcome of creating a favorite group as a sealed case for exhaustive handling.
 */
package jp.zalvavo.core.database.v2

sealed interface CreateFavoriteGroupResult {
    data class Created(
        val groupKey: Long,
        val name: String,
    ) : CreateFavoriteGroupResult

    data object GroupLimitReached : CreateFavoriteGroupResult

    data object InvalidName : CreateFavoriteGroupResult

    data class DuplicateName(val name: String) : CreateFavoriteGroupResult
}
