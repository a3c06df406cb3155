/*
 * Carries a finished page-refresh failure summary plus its original cause.
 */
package jp.zalvavo.core.repository

internal class FavoriteRefreshPageException(
    message: String,
    cause: Exception,
) : Exception(message, cause)
