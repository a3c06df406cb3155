/*
 * Chooses the response the reader opens at and where the previous-read marker goes. It works from
 * the visible response numbers, the last-viewed number and the cached maximum at open. The opening
 * choice goes in this order: an explicit target, then first-open initial position, then
 * resume-at-previous when that setting is on, and finally the first new response.
 */
package jp.zalvavo.feature.threadreader

import jp.zalvavo.core.settings.ReaderInitialPosition
import jp.zalvavo.core.settings.ReaderResumePosition

internal fun resolvePreviousResponseNo(
  savedResponseNo: Int?,
  visibleResponseNos: List<Int>,
): Int? {
  val saved = savedResponseNo?.takeIf { it > 0 } ?: return null
  // Example: saved 7 with visible [3, 8, 12] gives 8. Saved 20 gives 12, the last visible
  // response.
  return visibleResponseNos
    .filter { it >= saved }
    .minOrNull()
    ?: visibleResponseNos.maxOrNull()
}

internal fun resolvePreviousMarker(
  savedResponseNo: Int?,
  visibleResponseNos: List<Int>,
): ReaderPreviousMarker? {
  val saved = savedResponseNo?.takeIf { it > 0 } ?: return null
  if (saved in visibleResponseNos) {
    return ReaderPreviousMarker(responseNo = saved, afterResponse = true)
  }
  // When the saved response is not visible, the marker goes before the next visible response after
  // it.
  visibleResponseNos
    .filter { it > saved }
    .minOrNull()
    ?.let { responseNo ->
      return ReaderPreviousMarker(responseNo = responseNo, afterResponse = false)
    }
  return visibleResponseNos
    .maxOrNull()
    ?.let { responseNo -> ReaderPreviousMarker(responseNo = responseNo, afterResponse = true) }
}

internal fun resolveNewResponseNo(
  cachedMaxAtOpen: Int,
  visibleResponseNos: List<Int>,
): Int? {
  // Example: cached max 10 with visible [5, 11, 14] gives 11. With nothing newer, the last visible
  // response is used.
  return visibleResponseNos
    .filter { it > cachedMaxAtOpen }
    .minOrNull()
    ?: visibleResponseNos.maxOrNull()
}

internal fun resolveReaderOpeningResponseNo(
  visibleResponseNos: List<Int>,
  cachedMaxAtOpen: Int,
  lastViewedAtOpen: Int?,
  initialPosition: ReaderInitialPosition,
  resumePosition: ReaderResumePosition,
  explicitResponseNo: Int? = null,
): Int? {
  explicitResponseNo?.let { responseNo ->
    return resolvePreviousResponseNo(
      savedResponseNo = responseNo,
      visibleResponseNos = visibleResponseNos,
    )
  }
  // No cached responses and no last-viewed number mean a first open.
  if (cachedMaxAtOpen == 0 && lastViewedAtOpen == null) {
    return if (initialPosition == ReaderInitialPosition.Head) {
      visibleResponseNos.minOrNull()
    } else {
      visibleResponseNos.maxOrNull()
    }
  }
  if (resumePosition == ReaderResumePosition.Previous) {
    resolvePreviousResponseNo(
      savedResponseNo = lastViewedAtOpen,
      visibleResponseNos = visibleResponseNos,
    )?.let { return it }
  }
  return resolveNewResponseNo(
    cachedMaxAtOpen = cachedMaxAtOpen,
    visibleResponseNos = visibleResponseNos,
  )
}
