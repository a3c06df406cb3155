package jp.zalvavo.feature.threadreader

/**
 * Marks the previous-read point as either after or before responseNo.
 */
internal data class ReaderPreviousMarker(
  val responseNo: Int,
  val afterResponse: Boolean,
)
