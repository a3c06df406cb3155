/*
 * Pure helpers that build popup stacks as new lists, never changing the list passed in. Anchor
 * layers are deduplicated: a layer counts as the same when its source response, anchor text and
 * targets all match. Reply layers are simply appended, and popping removes only the top layer. Two
 * further helpers compute the targets an anchor points at and whether a reply popup has any
 * context to show.
 */
package jp.zalvavo.feature.threadreader

internal fun resolveDirectReferenceResponseNos(
  rootResponseNo: Int,
  targetResponseNos: Iterable<Int>,
): List<Int> {
  // The result drops invalid numbers and self-references, then removes duplicates and sorts. For
  // example, root 5 with targets [5, 3, 5, 0, 10] gives [3, 10].
  return targetResponseNos
    .asSequence()
    .filter { it > 0 && it != rootResponseNo }
    .distinct()
    .sorted()
    .toList()
}

internal fun hasCombinedReplyContext(
  incomingReferenceCount: Int,
  directReferenceResponseNos: List<Int>,
): Boolean {
  return incomingReferenceCount > 0 || directReferenceResponseNos.isNotEmpty()
}

private fun ReaderPopupLayer.Anchor.hasSameIdentity(other: ReaderPopupLayer.Anchor): Boolean {
  return sourceResponseNo == other.sourceResponseNo &&
    anchorText == other.anchorText &&
    targetResponseNos == other.targetResponseNos
}

// Pushing the anchor already on top closes it; pushing one deeper in the stack unwinds back to it.
internal fun pushAnchorPopupLayer(
  stack: List<ReaderPopupLayer>,
  next: ReaderPopupLayer.Anchor,
): List<ReaderPopupLayer> {
  val top = stack.lastOrNull()
  if (top is ReaderPopupLayer.Anchor && top.hasSameIdentity(next)) {
    return stack.dropLast(1)
  }
  val existingIndex = stack.indexOfFirst { layer ->
    layer is ReaderPopupLayer.Anchor && layer.hasSameIdentity(next)
  }
  return if (existingIndex >= 0) {
    // take(existingIndex) drops the matching layer and every layer above it, then appends the new
    // anchor in its place.
    stack.take(existingIndex) + next
  } else {
    stack + next
  }
}

internal fun appendReplyPopupLayer(
  stack: List<ReaderPopupLayer>,
  next: ReaderPopupLayer.Reply,
): List<ReaderPopupLayer> {
  return stack + next
}

internal fun popReaderPopupLayer(stack: List<ReaderPopupLayer>): List<ReaderPopupLayer> {
  return if (stack.isEmpty()) stack else stack.dropLast(1)
}
