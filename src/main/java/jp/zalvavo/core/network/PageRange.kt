/*
 * Holds a one-based, inclusive page span; construction throws IllegalArgumentException if start is
 * below 1 or end is before start.
 */
package jp.zalvavo.core.network

import kotlin.ranges.IntProgression

data class PageRange(
    val startPage: Int,
    val endPageInclusive: Int
) {
    init {
        require(startPage >= 1) { "startPage must be >= 1" }
        // Equal bounds are allowed, so PageRange(3, 3) yields only page 3.
        require(endPageInclusive >= startPage) { "endPageInclusive must be >= startPage" }
    }

    fun pages(): IntProgression = startPage..endPageInclusive
}
