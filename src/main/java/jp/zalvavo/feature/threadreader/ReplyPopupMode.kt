package jp.zalvavo.feature.threadreader

/**
 * Two reply popup modes: replies only, or combined.
 */
internal enum class ReplyPopupMode {
  RepliesOnly,
  Combined,
}
