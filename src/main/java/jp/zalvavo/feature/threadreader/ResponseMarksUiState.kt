package jp.zalvavo.feature.threadreader

import jp.zalvavo.core.model.ResponseMark
import jp.zalvavo.core.model.ResponseMarkColor

/**
 * 解決済みマーク状態を UI 層にまとめた契約。
 *
 * [resolved] はレス番号→解決済みマーク。
 * [onChange] はレス番号と色を受け取る変更コールバック（null 可）。
 */
data class ResponseMarksUiState(
    val resolved: Map<Int, ResponseMark> = emptyMap(),
    val onChange: ((Int, ResponseMarkColor?) -> Unit)? = null,
)
