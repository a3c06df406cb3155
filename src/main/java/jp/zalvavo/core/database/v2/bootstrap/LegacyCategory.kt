/*
 * Holds one category record whose id may carry a "::" suffix.
 */
package jp.zalvavo.core.database.v2.bootstrap

data class LegacyCategory(
    val areaId: String,
    val categoryId: String,
    val name: String,
    val sourceUrl: String?,
    val sortOrder: Int,
    val lastFetchedAt: Long?,
) {
    /**
     * Gives the text before the first "::", so "a::b" gives "a"; "::b" leaves a blank prefix, so
     * the full id is returned.
     */
    val sourceCategoryId: String
        get() =
            categoryId
                .substringBefore("::")
                .ifBlank { categoryId }
}
