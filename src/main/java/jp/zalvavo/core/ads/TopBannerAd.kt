/*
 * Shows a Google Mobile Ads banner in Compose, sized to the screen width, and keeps space for it
 * while it loads or after a failed load. Height and reserve deadline come from BannerReserveCache
 * when it has a fresh entry for the size mode. The ad listener updates shared Compose state
 * (loaded, loading, height, reserve deadline, retry time), and two LaunchedEffects act on that
 * state: one collapses the space when the reserve runs out, one wakes the AndroidView update block
 * to retry after a failure. Each step is reported to a DebugEventSink on an IO coroutine.
 */
package jp.zalvavo.core.ads

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.ViewGroup
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import jp.zalvavo.core.debug.DebugEventSink
import jp.zalvavo.core.debug.NoOpDebugEventSink
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

private const val bannerAdUnitId = "ca-app-pub-0000000000000000/0000000000"
/**
 * Wait after a failed load before the update block may request another ad.
 */
private const val bannerLoadRetryCooldownMillis = 5_000L
/**
 * A loaded banner's height stays reserved for 300,000 ms (five minutes) after its load time.
 */
private const val bannerReserveMillis = 5 * 60 * 1_000L

@Composable
fun TopBannerAd(
    modifier: Modifier = Modifier,
    sizeMode: TopBannerAdSizeMode = TopBannerAdSizeMode.Adaptive,
    placement: String = "unknown",
    debugEventSink: DebugEventSink = NoOpDebugEventSink(),
) {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    // With no Activity anywhere in the context's wrapper chain the composable returns early and
    // shows nothing.
    val activity = remember(context) { context.findActivity() } ?: return
    // Narrow screens still request at least a 320 dp wide ad, so a 300 dp screen asks for 320.
    val widthDp = configuration.screenWidthDp.coerceAtLeast(320)
    val adSize = remember(sizeMode, widthDp) {
        AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, widthDp)
    }
    // A fresh cached height wins; otherwise pixels are converted to dp, so 150 px at density 3.0
    // gives 50, and anything smaller is raised to 50.
    val initialHeightDp = remember(sizeMode, adSize) {
        BannerReserveCache
            .getFresh(context, sizeMode)
            ?.heightDp
            ?: (adSize.getHeightInPixels(context) / context.resources.displayMetrics.density)
                .toInt()
                .coerceAtLeast(50)
    }
    val loaded = remember { mutableStateOf(false) }
    val loading = remember { mutableStateOf(false) }
    // Null when the cache has no fresh entry, which means no reserve deadline and nothing for the
    // expiry effect to wait on.
    val reservedUntilMillis = remember {
        mutableStateOf(
            BannerReserveCache.getFresh(context, sizeMode)?.let { it.loadedAt + bannerReserveMillis },
        )
    }
    // Feeds the modifier height; setting it to 0 collapses the banner's space.
    val heightDp = remember {
        mutableIntStateOf(initialHeightDp)
    }
    // Zero means no cooldown is pending, so a load may start at once.
    val nextLoadAllowedAt = remember { mutableStateOf(0L) }
    val loadRetryTick = remember { mutableIntStateOf(0) }

    // Restarts whenever load state or deadline changes; it waits out the reserve and collapses the
    // space if no ad arrived by then.
    LaunchedEffect(loaded.value, reservedUntilMillis.value) {
        if (loaded.value) {
            return@LaunchedEffect
        }
        val reservedUntil = reservedUntilMillis.value ?: return@LaunchedEffect
        val remainingMillis = reservedUntil - System.currentTimeMillis()
        if (remainingMillis > 0) {
            delay(remainingMillis)
        }
        // Checked again after waking so the space collapses only if the banner is still unloaded
        // and the deadline has truly passed.
        if (!loaded.value && System.currentTimeMillis() >= reservedUntil) {
            heightDp.intValue = 0
            reservedUntilMillis.value = null
            debugEventSink.recordBannerAdEvent(
                event = "ad_banner_reserve_expired",
                placement = placement,
                mode = sizeMode,
                adSize = adSize,
                widthDp = widthDp,
            )
        }
    }

    // When idle with a cooldown pending, e.g. a failure at t sets t+5,000, this sleeps until then
    // and bumps the tick so update runs again.
    LaunchedEffect(loaded.value, loading.value, nextLoadAllowedAt.value) {
        if (loaded.value || loading.value) {
            return@LaunchedEffect
        }
        val remainingMillis = nextLoadAllowedAt.value - System.currentTimeMillis()
        if (remainingMillis > 0) {
            delay(remainingMillis)
            loadRetryTick.intValue += 1
        }
    }

    AndroidView(
        factory = { viewContext ->
            MobileAds.initialize(viewContext)
            debugEventSink.recordBannerAdEvent(
                event = "ad_banner_mobile_ads_initialized",
                placement = placement,
                mode = sizeMode,
                adSize = adSize,
                widthDp = widthDp,
            )
            AdView(viewContext).apply {
                adUnitId = bannerAdUnitId
                setAdSize(adSize)
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                )
                adListener = object : AdListener() {
                    // A success clears the cooldown, records the real height in the cache and
                    // starts a fresh five-minute reserve from now.
                    override fun onAdLoaded() {
                        loaded.value = true
                        loading.value = false
                        nextLoadAllowedAt.value = 0L
                        heightDp.intValue = adSize.getHeightInPixels(viewContext)
                            .let { height ->
                                (height / viewContext.resources.displayMetrics.density).toInt()
                            }
                            .coerceAtLeast(50)
                        // Later banners of the same size mode can then start at this height
                        // instead of the computed one.
                        BannerReserveCache.markLoaded(viewContext, sizeMode, heightDp.intValue)
                        reservedUntilMillis.value = System.currentTimeMillis() + bannerReserveMillis
                        debugEventSink.recordBannerAdEvent(
                            event = "ad_banner_load_success",
                            placement = placement,
                            mode = sizeMode,
                            adSize = adSize,
                            widthDp = widthDp,
                            fields = mapOf("heightDp" to heightDp.intValue),
                        )
                    }

                    // A failure keeps the cached reserve height and deadline if the cache still
                    // has a fresh entry, otherwise it collapses the space, and schedules a retry
                    // 5,000 ms out.
                    override fun onAdFailedToLoad(error: LoadAdError) {
                        loaded.value = false
                        loading.value = false
                        nextLoadAllowedAt.value = System.currentTimeMillis() + bannerLoadRetryCooldownMillis
                        val latestReserve = BannerReserveCache.getFresh(viewContext, sizeMode)
                        reservedUntilMillis.value = latestReserve?.let { it.loadedAt + bannerReserveMillis }
                        heightDp.intValue = latestReserve?.heightDp ?: 0
                        debugEventSink.recordBannerAdEvent(
                            event = "ad_banner_load_failed",
                            placement = placement,
                            mode = sizeMode,
                            adSize = adSize,
                            widthDp = widthDp,
                            fields = mapOf(
                                "code" to error.code,
                                "domain" to error.domain,
                                "message" to error.message,
                                "responseInfo" to error.responseInfo?.toString(),
                                "reservedHeightDp" to heightDp.intValue,
                                "reserveExpiresAt" to reservedUntilMillis.value,
                                "nextLoadAllowedAt" to nextLoadAllowedAt.value,
                                "retryCooldownMillis" to bannerLoadRetryCooldownMillis,
                            ),
                        )
                    }
                }
                debugEventSink.recordBannerAdEvent(
                    event = "ad_banner_load_start",
                    placement = placement,
                    mode = sizeMode,
                    adSize = adSize,
                    widthDp = widthDp,
                    fields = mapOf("source" to "factory"),
                )
                // Set before loadAd because AndroidView runs update right after factory; without
                // it update would start a second load at once.
                loading.value = true
                loadAd(AdRequest.Builder().build())
            }
        },
        modifier = modifier
            .fillMaxWidth()
            .height(heightDp.intValue.dp),
        update = { adView ->
            // Read so that the update block runs again once the retry cooldown has passed.
            loadRetryTick.intValue
            if (!loaded.value && !loading.value && adView.adUnitId == bannerAdUnitId && System.currentTimeMillis() >= nextLoadAllowedAt.value) {
                debugEventSink.recordBannerAdEvent(
                    event = "ad_banner_load_start",
                    placement = placement,
                    mode = sizeMode,
                    adSize = adSize,
                    widthDp = widthDp,
                    fields = mapOf("source" to "update"),
                )
                loading.value = true
                adView.loadAd(AdRequest.Builder().build())
            }
        },
        // The view, its listener and any load under way go with the banner when it leaves.
        onRelease = { adView -> adView.destroy() },
    )

    DisposableEffect(activity) {
        onDispose { }
    }
}

/**
 * Merges the common banner fields with the caller's fields, the caller's winning on a clashing
 * key, and records them off the main thread; disabled sinks return before any map is built.
 */
private fun DebugEventSink.recordBannerAdEvent(
    event: String,
    placement: String,
    mode: TopBannerAdSizeMode,
    adSize: AdSize,
    widthDp: Int,
    fields: Map<String, Any?> = emptyMap(),
) {
    if (!isEnabled()) {
        return
    }
    CoroutineScope(Dispatchers.IO).launch {
        record(
            event,
            mapOf(
                "adType" to "banner",
                "placement" to placement,
                "adUnitId" to bannerAdUnitId,
                "sizeMode" to mode.name,
                "adSizeWidth" to adSize.width,
                "adSizeHeight" to adSize.height,
                "widthDp" to widthDp,
            ) + fields,
        )
    }
}

/**
 * Walks baseContext links through ContextWrappers and returns the first Activity, or null once a
 * non-wrapper context is reached.
 */
private fun Context.findActivity(): Activity? {
    var current: Context = this
    while (current is ContextWrapper) {
        if (current is Activity) {
            return current
        }
        current = current.baseContext
    }
    return null
}
