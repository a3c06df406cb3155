package jp.zalvavo.core.database.v2

/**
 * A blank prefix, as in "::x", keeps the whole string.
 */
internal fun String.toSourceCategoryId(): String = substringBefore("::").ifBlank { this }

internal fun String.toSectionName(): String? =
    substringAfter("::", "")
        .trim()
        .ifBlank { null }

/**
 * Null only when both inputs are null.
 */
internal fun newest(first: Long?, second: Long?): Long? =
    listOfNotNull(first, second).maxOrNull()
