/*
 * Position rules for the thread reader, working from loaded responses, NG visibility and on-screen
 * rectangles. They find the last readable response, choose which response to save as the position,
 * and tell a viewport resize apart from a real scroll.
 */
package jp.zalvavo.feature.threadreader

import androidx.compose.ui.geometry.Rect
import jp.zalvavo.core.settings.NgDisplayMode
import kotlin.math.abs

internal fun resolveReaderTailResponseNo(
  responses: Map<Int, ResponseUi>,
  totalResponses: Int?,
  ngDisplayMode: NgDisplayMode,
  revealedNgResponseNos: Set<Int>,
): Int? {
  val expectedTail = totalResponses?.takeIf { it > 0 } ?: return null
  // The walk starts from whichever is larger, the expected total or the highest loaded number, and
  // moves down. A number that is not loaded ends the walk with null instead of skipping past the
  // gap.
  var responseNo = maxOf(expectedTail, responses.keys.maxOrNull() ?: 0)
  while (responseNo > 0) {
    val response = responses[responseNo] ?: return null
    if (response.hiddenByNg && ngDisplayMode == NgDisplayMode.Hidden) {
      responseNo -= 1
      continue
    }
    // In any NG mode other than Hidden, an NG-hidden response counts as the tail only once it is
    // revealed; otherwise the result is null and the walk does not go further down.
    return responseNo.takeIf { !response.hiddenByNg || it in revealedNgResponseNos }
  }
  return null
}

internal fun resolveReaderSavedResponseNo(
  visibleResponses: List<Pair<Int, Rect>>,
  viewport: Rect,
  tailResponseNo: Int?,
): Int? {
  if (viewport.width <= 0f || viewport.height <= 0f) {
    return null
  }
  val overlapping = visibleResponses.filter { (responseNo, bounds) ->
    responseNo > 0 &&
      bounds.width > 0f &&
      bounds.height > 0f &&
      bounds.overlaps(viewport)
  }
  // The saved position is normally the response whose top edge is highest among those overlapping
  // the viewport.
  val topResponse = overlapping.minByOrNull { (_, bounds) -> bounds.top } ?: return null
  val tailResponse = overlapping.firstOrNull { (responseNo, _) ->
    tailResponseNo != null && responseNo == tailResponseNo
  }
  // The tail wins once it is fully shown, allowing one pixel of rounding.
  return if (tailResponse != null && tailResponse.second.bottom <= viewport.bottom + 1f) {
    tailResponse.first
  } else {
    topResponse.first
  }
}

// True when the viewport was resized but the topmost item shared by both layouts stayed in place.
internal fun isReaderViewportResizeCompensation(
  openingBounds: Rect?,
  currentBounds: Rect?,
  openingItemTops: Map<Int, Float>,
  currentItemTops: Map<Int, Float>,
): Boolean {
  if (
    openingBounds == null ||
    currentBounds == null ||
    openingBounds == currentBounds ||
    openingBounds.height <= 0f ||
    currentBounds.height <= 0f
  ) {
    return false
  }
  // The smallest response number laid out in both states is the anchor. The check passes only if
  // its top moved by at most one pixel.
  val stableTopResponseNo = currentItemTops.keys
    .filter { it in openingItemTops }
    .minOrNull()
    ?: return false
  return abs(currentItemTops.getValue(stableTopResponseNo) - openingItemTops.getValue(stableTopResponseNo)) <= 1f
}
