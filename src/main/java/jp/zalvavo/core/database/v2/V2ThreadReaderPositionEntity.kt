package jp.zalvavo.core.database.v2

/** リーダー表示位置（threadKey 単位）。 */
data class V2ThreadReaderPositionEntity(
    val threadKey: Long,
    val lastViewedResponseNo: Int,
    val updatedAt: Long,
)
