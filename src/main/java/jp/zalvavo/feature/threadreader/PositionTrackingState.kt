package jp.zalvavo.feature.threadreader

/**
 * 位置追跡のステート。
 */
internal class PositionTrackingState(
    /** 追跡中のアンカー位置。 */
    var anchor: Int? = null,
    /** 直前に送信した値。 */
    var lastEnqueued: Int? = null,
)
