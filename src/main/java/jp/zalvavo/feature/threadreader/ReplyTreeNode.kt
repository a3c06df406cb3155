package jp.zalvavo.feature.threadreader

/**
 * A response in a reply tree, with its children and a count of omitted children.
 */
internal data class ReplyTreeNode(
  val response: ResponseUi,
  val children: List<ReplyTreeNode>,
  val truncatedChildCount: Int = 0,
)
