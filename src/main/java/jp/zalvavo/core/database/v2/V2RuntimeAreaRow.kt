/*
 * Plain data for one area row, pairing a numeric areaKey and string areaId with its source fields.
 */
package jp.zalvavo.core.database.v2

data class V2RuntimeAreaRow(
    val areaKey: Long,
    val areaId: String,
    val sourceAcode: String,
    val sourceCtrid: String,
    val kind: String,
    val areaName: String,
    val areaSourceUrl: String,
    val areaSortOrder: Int,
)
