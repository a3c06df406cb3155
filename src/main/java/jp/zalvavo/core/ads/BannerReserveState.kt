/*
 * Pairs a banner height in dp with its load time in milliseconds.
 */
package jp.zalvavo.core.ads

internal data class BannerReserveState(
    val loadedAt: Long,
    val heightDp: Int,
)
