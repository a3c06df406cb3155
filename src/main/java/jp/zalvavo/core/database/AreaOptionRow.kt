/*
 * Holds a query result row for an area; its column names area_name and area_sort_order must be
 * aliased in the query.
 */
package jp.zalvavo.core.database

import androidx.room.ColumnInfo

data class AreaOptionRow(
    @ColumnInfo(name = "area_id")
    val areaId: String,
    @ColumnInfo(name = "area_name")
    val areaName: String,
    @ColumnInfo(name = "area_sort_order")
    val areaSortOrder: Int,
)
