package jp.zalvavo.core.database.v2

/** スレッドとそのボード・スレッドルート・ボードルートのキーの組。 */
data class V2ThreadRouteContextRow(
    val threadKey: Long,
    val boardKey: Long,
    val threadRouteKey: Long,
    val boardRouteKey: Long,
)
