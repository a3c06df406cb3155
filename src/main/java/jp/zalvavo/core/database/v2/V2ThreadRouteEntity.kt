package jp.zalvavo.core.database.v2

/** スレッドルート（ボードルート上のスレッドの出現。一覧上の位置を保持）。 */
data class V2ThreadRouteEntity(
    val threadRouteKey: Long = 0,
    val threadKey: Long,
    val boardKey: Long,
    val boardRouteKey: Long,
    val sourceUrl: String,
    val threadListPage: Int? = null,
    val threadListOrder: Int? = null,
    val lastSeenAt: Long,
)
