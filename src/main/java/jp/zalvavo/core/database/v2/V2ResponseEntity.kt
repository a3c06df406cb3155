/*
 * Holds one thread response as an immutable value, keeping both raw and normalized body text.
 */
package jp.zalvavo.core.database.v2

/**
 * The generated equals and copy cover all nine fields; threadKey, responseNo, bodyRaw and
 * bodyNormalized must be supplied.
 */
data class V2ResponseEntity(
    val threadKey: Long,
    val responseNo: Int,
    val author: String? = null,
    val postedAtRaw: String? = null,
    val bodyRaw: String,
    val bodyNormalized: String,
    val isDeleted: Boolean = false,
    val sourcePage: Int? = null,
    val hiddenByNg: Int = 0
)
