/*
 * Area record; sourceAcode defaults to areaId, sourceCtrid to "0" and kind to "domestic".
 */
package jp.zalvavo.core.parser

data class ExtractedArea(
    val areaId: String,
    val name: String,
    val sourceUrl: String,
    val sortOrder: Int,
    val sourceAcode: String = areaId,
    val sourceCtrid: String = "0",
    val kind: String = "domestic",
)
