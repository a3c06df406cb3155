/*
 * Pairs each popup layer with its resolved content: anchor layers with preview entries, and reply
 * layers with tree nodes and an optional combined tree.
 */
package jp.zalvavo.feature.threadreader

/** 描画用に内容を解決したポップアップレイヤー。 */
internal sealed interface ReaderPopupRenderEntry {
    val layer: ReaderPopupLayer

    data class Anchor(
        override val layer: ReaderPopupLayer.Anchor,
        val previews: List<AnchorPreviewEntry>,
    ) : ReaderPopupRenderEntry

    data class Reply(
        override val layer: ReaderPopupLayer.Reply,
        val nodes: List<ReplyTreeNode>,
        val combinedTree: CombinedReplyTree? = null,
    ) : ReaderPopupRenderEntry
}
