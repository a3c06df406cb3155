package jp.zalvavo.feature.threadreader

/**
 * One quick-action entry: text, label, enabled state and click callback.
 */
internal data class ReaderQuickAction(
  val text: String,
  val label: String,
  val enabled: Boolean,
  val onClick: () -> Unit,
  val isRefresh: Boolean = false,
)
