/*
 * Describes one related thread per source thread, keyed by thread_key. The source thread id and
 * relation type are required, while the target's key, title and URL are optional.
 */
package jp.zalvavo.core.database.v2

import androidx.room.ColumnInfo
import androidx.room.PrimaryKey

data class V2ThreadLinkEntity(
    @PrimaryKey @ColumnInfo(name = "thread_key") val threadKey: Long,
    @ColumnInfo(name = "relation_type") val relationType: String,
    @ColumnInfo(name = "target_thread_key") val targetThreadKey: Long? = null,
    @ColumnInfo(name = "target_source_thread_id") val targetSourceThreadId: String,
    @ColumnInfo(name = "target_title") val targetTitle: String? = null,
    @ColumnInfo(name = "target_source_url") val targetSourceUrl: String? = null,
)
