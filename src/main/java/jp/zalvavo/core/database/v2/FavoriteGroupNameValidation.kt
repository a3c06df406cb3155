package jp.zalvavo.core.database.v2

/**
 * Outcome of checking a trimmed group name.
 */
sealed interface FavoriteGroupNameValidation {
    data object Valid : FavoriteGroupNameValidation

    data object Invalid : FavoriteGroupNameValidation
}
