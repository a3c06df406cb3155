package jp.zalvavo.core.database.v2

/** スレッド一覧の1エントリ（一覧ボードルートとスレッドルートの対応。順序・ページを保持）。 */
data class V2ThreadListEntry(
    val listBoardRouteKey: Long,
    val threadKey: Long,
    val threadRouteKey: Long,
    val page: Int,
    val listOrder: Int?,
    val lastSeenAt: Long,
)
