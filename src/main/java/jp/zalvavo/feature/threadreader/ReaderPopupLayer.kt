/*
 * A popup layer is either an anchor listing target response numbers plus an omitted count, or a
 * reply for one response; both keep their trigger position.
 */
package jp.zalvavo.feature.threadreader

import androidx.compose.ui.geometry.Offset

/** ポップアップのレイヤーモデル。 */
internal sealed interface ReaderPopupLayer {
    val triggerPosition: Offset

    data class Anchor(
        val sourceResponseNo: Int,
        val anchorText: String,
        val targetResponseNos: List<Int>,
        val omittedTargetCount: Long,
        override val triggerPosition: Offset,
    ) : ReaderPopupLayer

    data class Reply(
        val responseNo: Int,
        val mode: ReplyPopupMode,
        override val triggerPosition: Offset,
    ) : ReaderPopupLayer
}
