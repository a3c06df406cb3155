/*
 * Read model of a responses row; ThreadDao queries alias the hiddenByNg column to hiddenByNgFlags
 * to fill it.
 */
package jp.zalvavo.core.database

import androidx.room.ColumnInfo

data class ResponseRow(
    @ColumnInfo(name = "threadId") val threadId: String,
    @ColumnInfo(name = "responseNo") val responseNo: Int,
    @ColumnInfo(name = "author") val author: String?,
    @ColumnInfo(name = "postedAtRaw") val postedAtRaw: String?,
    @ColumnInfo(name = "bodyRaw") val bodyRaw: String,
    @ColumnInfo(name = "bodyNormalized") val bodyNormalized: String,
    @ColumnInfo(name = "isDeleted") val isDeleted: Boolean,
    @ColumnInfo(name = "sourcePage") val sourcePage: Int?,
    @ColumnInfo(name = "hiddenByNgFlags") val hiddenByNgFlags: Int,
) {
    /**
     * True when any flag bit is set, so flags 2 or 3 both give true.
     */
    val hiddenByNg: Boolean
        get() = hiddenByNgFlags != 0
}
