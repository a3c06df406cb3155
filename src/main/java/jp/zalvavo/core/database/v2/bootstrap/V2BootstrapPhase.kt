/*
 * Lists nine bootstrap steps, each carrying a Japanese label string for display.
 */
package jp.zalvavo.core.database.v2.bootstrap

/**
 * Ordinal follows declaration order, so reordering the entries changes their ordinal values.
 */
enum class V2BootstrapPhase(
    val label: String
) {
    Inspecting("DBの状態を確認中"),
    CheckingStorage("空き容量を確認中"),
    ReadingLegacy("旧DBを読み取り中"),
    CreatingTarget("v2 DBを作成中"),
    ImportingCatalog("エリア・板・スレッドを移行中"),
    ImportingResponses("レスとアンカーを移行中"),
    ImportingUserData("お気に入り・履歴・NG設定を移行中"),
    Validating("件数と整合性を検証中"),
    Reopening("v2 DBへ接続確認中")
}
