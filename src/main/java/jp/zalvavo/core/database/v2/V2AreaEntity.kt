/*
 * Plain record of one area, identified by source, acode and ctrid, with display, ordering and
 * catalog fields; areaKey defaults to 0.
 */
package jp.zalvavo.core.database.v2

data class V2AreaEntity(
    val areaKey: Long = 0,
    val source: String,
    val sourceAcode: String,
    val sourceCtrid: String,
    val kind: String,
    val name: String,
    val sourceUrl: String,
    val sortOrder: Int,
    val catalogGeneration: Long = 0L,
    val isAvailable: Boolean = true,
    val lastSeenAt: Long,
    val lastFetchedAt: Long? = null,
)
