/*
 * Keeps one banner height and load time per size mode in an in-memory map backed by
 * SharedPreferences. markLoaded writes both stores, with the preference write applied
 * asynchronously. getFresh reads memory first and falls back to preferences only when the map has
 * no entry, then returns the state only if it is under five minutes old. Both methods are
 * synchronized on the object, which guards the shared map.
 */
package jp.zalvavo.core.ads

import android.content.Context

// バナー広告の予約高さをサイズモードごとにメモリと SharedPreferences に保持する。
internal object BannerReserveCache {
    private const val prefsName = "banner_ad_reserve"
    private const val loadedAtSuffix = "_loaded_at"
    private const val heightDpSuffix = "_height_dp"

    /**
     * Entries are never removed, so a stale entry stays here and is rejected on each read without
     * a preference lookup.
     */
    private val states = mutableMapOf<TopBannerAdSizeMode, BannerReserveState>()

    @Synchronized
    fun getFresh(
        context: Context,
        sizeMode: TopBannerAdSizeMode,
        now: Long = System.currentTimeMillis(),
    ): BannerReserveState? {
        val cached = states[sizeMode] ?: run {
            val prefs = context.applicationContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
            val loadedAt = prefs.getLong("${sizeMode.name}$loadedAtSuffix", 0L)
            val cachedHeight = prefs.getInt("${sizeMode.name}$heightDpSuffix", 0)
            // Missing keys read as zero, so a value of zero or below is treated as nothing stored.
            val restored = if (loadedAt > 0 && cachedHeight > 0) {
                BannerReserveState(loadedAt = loadedAt, heightDp = cachedHeight)
            } else {
                null
            }
            restored
        }
        // 読み込みから5分以内のものだけを有効とする
        val fresh = cached
            ?.takeIf { now - it.loadedAt < 300_000L }
        // For example, loaded at 1,000 and read at 300,999 is still fresh, while a read at 301,000
        // returns null.
        if (fresh != null) {
            // Stores a state restored from preferences in memory so later calls skip the
            // preference read.
            states[sizeMode] = fresh
        }
        return fresh
    }

    @Synchronized
    fun markLoaded(
        context: Context,
        sizeMode: TopBannerAdSizeMode,
        heightDp: Int,
        now: Long = System.currentTimeMillis(),
    ) {
        // Heights below 1 become 1, so getFresh can restore the entry, since it rejects heights of
        // zero or below.
        val state = BannerReserveState(loadedAt = now, heightDp = heightDp.coerceAtLeast(1))
        states[sizeMode] = state
        context.applicationContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
            .edit()
            .putLong("${sizeMode.name}$loadedAtSuffix", state.loadedAt)
            .putInt("${sizeMode.name}$heightDpSuffix", state.heightDp)
            .apply()
    }
}
