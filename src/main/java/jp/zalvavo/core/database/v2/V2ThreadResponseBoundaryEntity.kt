package jp.zalvavo.core.database.v2

/** スレッド単位の確認済みレス番号の境界。 */
data class V2ThreadResponseBoundaryEntity(
    val threadKey: Long,
    val lastAcknowledgedResponseNo: Int,
    val updatedAt: Long? = null,
)
