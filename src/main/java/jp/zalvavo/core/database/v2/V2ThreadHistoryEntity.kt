/*
 * One row per thread, keyed by thread_key, holding its route key and when it was last opened.
 */
package jp.zalvavo.core.database.v2

import androidx.room.ColumnInfo
import androidx.room.PrimaryKey

data class V2ThreadHistoryEntity(
    @PrimaryKey @ColumnInfo(name = "thread_key") val threadKey: Long,
    @ColumnInfo(name = "thread_route_key") val threadRouteKey: Long,
    @ColumnInfo(name = "last_opened_at") val lastOpenedAt: Long,
)
