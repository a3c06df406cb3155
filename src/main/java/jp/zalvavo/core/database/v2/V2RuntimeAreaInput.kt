/*
 * Plain data carrying one area's source codes, name, URL, sort order and fetch time.
 */
package jp.zalvavo.core.database.v2

data class V2RuntimeAreaInput(
    val source: String,
    val sourceAcode: String,
    val sourceCtrid: String,
    val kind: String,
    val name: String,
    val sourceUrl: String,
    val sortOrder: Int,
    val fetchedAt: Long,
)
