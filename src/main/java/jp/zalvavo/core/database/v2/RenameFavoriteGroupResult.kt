/*
 * Outcomes of renaming a favorite group; only Renamed and DuplicateName carry data.
 */
package jp.zalvavo.core.database.v2

sealed interface RenameFavoriteGroupResult {
    data class Renamed(val groupKey: Long, val name: String) : RenameFavoriteGroupResult

    data object GroupNotFound : RenameFavoriteGroupResult

    data object InvalidName : RenameFavoriteGroupResult

    data object NoChange : RenameFavoriteGroupResult

    /**
     * Carries the name that was rejected as a duplicate.
     */
    data class DuplicateName(val name: String) : RenameFavoriteGroupResult
}
