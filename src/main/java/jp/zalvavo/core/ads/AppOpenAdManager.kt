/*
 * Loads, caches and shows one full-screen app-open ad, recording each step to a debug event sink.
 * The suspend showIfAvailable first gathers consent and initializes the ads SDK once per process.
 * It then reuses a cached ad loaded less than four hours ago, or loads a new one, and suspends
 * until the ad is dismissed or fails to show. Every load publishes a CompletableDeferred in
 * loadInFlight, so a later suspend caller joins the pending load instead of starting another.
 * After each show the cached ad is cleared and preload starts a background load for the next one.
 */
package jp.zalvavo.core.ads

import android.app.Activity
import android.content.Context
import android.util.Log
import androidx.lifecycle.LifecycleCoroutineScope
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.appopen.AppOpenAd
import java.util.concurrent.atomic.AtomicBoolean
import jp.zalvavo.core.debug.DebugEventSink
import jp.zalvavo.core.debug.NoOpDebugEventSink
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * App-open ad の preload / show フローを担当する管理クラス。
 */
class AppOpenAdManager(
    private val context: Context,
    private val consentManager: AdConsentManager,
    private val debugEventSink: DebugEventSink = NoOpDebugEventSink()
) {
    /**
     * Cached ad, set by either load callback and cleared on load failure, dismissal or show
     * failure.
     */
    private var appOpenAd: AppOpenAd? = null
    /**
     * True from the start of a load until its callback runs; preload and loadAdAsync check it to
     * avoid a second request.
     */
    private var isLoadingAd: Boolean = false
    /**
     * Set when a show starts and cleared in clearCurrentAd; preload does not load while it is
     * true.
     */
    private var isShowingAd: Boolean = false
    /**
     * Result of the pending load, non-null only while a load is running; loadAd callers await it
     * so concurrent requests share one SDK load.
     */
    private var loadInFlight: CompletableDeferred<AppOpenAd?>? = null
    /**
     * Debug records are written from coroutines launched here on the IO dispatcher, not on the
     * caller's thread.
     */
    private val debugScope = CoroutineScope(Dispatchers.IO)

    /**
     * Returns true only when an ad was shown and then dismissed. It returns false when consent is
     * refused, no ad could be obtained, or the ad failed to show.
     */
    suspend fun showIfAvailable(activity: Activity): Boolean {
        recordAppOpenEvent(
            event = "ad_app_open_show_requested",
            fields = mapOf(
                "isAdAvailable" to isAdAvailable(),
                "isLoadingAd" to isLoadingAd,
                "isShowingAd" to isShowingAd,
                "hasLoadInFlight" to (loadInFlight != null)
            )
        )
        // Consent is settled before SDK initialization and before any ad request, so nothing is
        // requested without it.
        val canRequestAds = consentManager.gatherConsent(activity)
        recordAppOpenEvent(
            event = "ad_app_open_consent_result",
            fields = mapOf("canRequestAds" to canRequestAds)
        )
        if (!canRequestAds) {
            Log.i(TAG, "Consent not granted for ads")
            return false
        }
        ensureInitialized(activity.applicationContext)
        // Null means no fresh ad was cached and the load, or the joined pending load, failed.
        val ad = getOrLoadAd(activity) ?: run {
            recordAppOpenEvent("ad_app_open_show_skipped_no_ad")
            return false
        }
        return showAd(activity, ad)
    }

    /**
     * Callback form for callers outside a coroutine. The block starts only once the lifecycle is
     * resumed, and any exception is logged, recorded and reported as false.
     */
    fun showIfAvailable(activity: Activity, scope: LifecycleCoroutineScope, onComplete: (Boolean) -> Unit) {
        scope.launchWhenResumed {
            val result = runCatching { showIfAvailable(activity) }
            result.exceptionOrNull()?.let { error ->
                Log.e(TAG, "showIfAvailable async failed", error)
                recordAppOpenEvent(
                    "ad_app_open_show_exception",
                    mapOf(
                        "exception" to error::class.java.name,
                        "message" to error.message
                    )
                )
            }
            // getOrDefault turns a failure into false, so onComplete still runs after an
            // exception.
            val wasShown = result.getOrDefault(false)
            recordAppOpenEvent("ad_app_open_show_completed", mapOf("wasShown" to wasShown))
            onComplete(wasShown)
        }
    }

    /**
     * Fire-and-forget warm-up that starts a background load unless a fresh ad is cached, a load is
     * running, or an ad is on screen.
     */
    fun preload(activity: Activity) {
        ensureInitialized(activity.applicationContext)
        recordAppOpenEvent(
            event = "ad_app_open_preload_requested",
            fields = mapOf(
                "isAdAvailable" to isAdAvailable(),
                "isLoadingAd" to isLoadingAd,
                "isShowingAd" to isShowingAd,
                "hasLoadInFlight" to (loadInFlight != null)
            )
        )
        if (!isAdAvailable() && !isLoadingAd && !isShowingAd) {
            loadAdAsync(activity.applicationContext)
        } else {
            recordAppOpenEvent("ad_app_open_preload_skipped")
        }
    }

    /**
     * initialized lives in the companion object, so MobileAds.initialize runs at most once per
     * process across all instances; compareAndSet lets only the first caller through.
     */
    private fun ensureInitialized(context: Context) {
        if (initialized.compareAndSet(false, true)) {
            MobileAds.initialize(context)
            recordAppOpenEvent("ad_mobile_ads_initialized", mapOf("source" to "app_open"))
        }
    }

    /**
     * Reuses the cached ad only while it is fresh; otherwise loads, joining a pending load if
     * there is one.
     */
    private suspend fun getOrLoadAd(activity: Activity): AppOpenAd? {
        return if (isAdAvailable()) {
            appOpenAd
        } else {
            loadAd(activity.applicationContext)
        }
    }

    /**
     * Fresh means cached and loaded less than 4 × 3,600,000 = 14,400,000 ms ago. An ad loaded at
     * t=1,000 and checked at t=14,401,000 gives exactly 14,400,000, which is not less, so it
     * counts as expired.
     */
    private fun isAdAvailable(): Boolean {
        val dateDifference = System.currentTimeMillis() - loadTimeMs
        val numMilliSecondsPerHour = 3600000L
        return appOpenAd != null && (dateDifference < (numMilliSecondsPerHour * 4))
    }

    /**
     * Wall-clock time of the last successful load. Zeroed when the ad is cleared, alongside the
     * null ad.
     */
    private var loadTimeMs: Long = 0L

    /**
     * If a load is already pending, including one started by loadAdAsync, this awaits that result
     * instead of sending another request.
     */
    private suspend fun loadAd(context: Context): AppOpenAd? {
        loadInFlight?.let {
            recordAppOpenEvent("ad_app_open_load_join_in_flight")
            return it.await()
        }
        val deferred = CompletableDeferred<AppOpenAd?>()
        // Published before AppOpenAd.load so that a caller arriving while the request runs finds
        // it and joins.
        loadInFlight = deferred
        isLoadingAd = true
        recordAppOpenEvent("ad_app_open_load_start", mapOf("async" to false))
        val request = AdRequest.Builder().build()
        AppOpenAd.load(
            context,
            "ca-app-pub-0000000000000000/0000000000",
            request,
            object : AppOpenAd.AppOpenAdLoadCallback() {
                override fun onAdLoaded(ad: AppOpenAd) {
                    isLoadingAd = false
                    appOpenAd = ad
                    loadTimeMs = System.currentTimeMillis()
                    // Cleared before complete, so callers resumed by it see no pending load and a
                    // later call can start a fresh one.
                    loadInFlight = null
                    recordAppOpenEvent("ad_app_open_load_success", mapOf("async" to false))
                    deferred.complete(ad)
                }

                override fun onAdFailedToLoad(error: LoadAdError) {
                    isLoadingAd = false
                    // A failed load also drops any ad cached earlier.
                    appOpenAd = null
                    loadInFlight = null
                    Log.w(TAG, "App open ad failed to load: ${error.message}")
                    recordLoadAdError("ad_app_open_load_failed", error, async = false)
                    // Completing with null resumes this caller and every joined awaiter with no
                    // ad.
                    deferred.complete(null)
                }
            }
        )
        return deferred.await()
    }

    /**
     * Non-suspending twin of loadAd used by preload, with the same state updates. Nothing awaits
     * here; the deferred exists so a later loadAd call can join this load.
     */
    private fun loadAdAsync(context: Context) {
        if (isLoadingAd || loadInFlight != null) {
            recordAppOpenEvent(
                "ad_app_open_load_async_skipped",
                mapOf("isLoadingAd" to isLoadingAd, "hasLoadInFlight" to (loadInFlight != null))
            )
            return
        }
        val deferred = CompletableDeferred<AppOpenAd?>()
        loadInFlight = deferred
        isLoadingAd = true
        recordAppOpenEvent("ad_app_open_load_start", mapOf("async" to true))
        val request = AdRequest.Builder().build()
        AppOpenAd.load(
            context,
            "ca-app-pub-0000000000000000/0000000000",
            request,
            object : AppOpenAd.AppOpenAdLoadCallback() {
                override fun onAdLoaded(ad: AppOpenAd) {
                    isLoadingAd = false
                    appOpenAd = ad
                    loadTimeMs = System.currentTimeMillis()
                    loadInFlight = null
                    recordAppOpenEvent("ad_app_open_load_success", mapOf("async" to true))
                    deferred.complete(ad)
                }

                override fun onAdFailedToLoad(error: LoadAdError) {
                    isLoadingAd = false
                    appOpenAd = null
                    loadInFlight = null
                    Log.w(TAG, "App open ad preload failed: ${error.message}")
                    recordLoadAdError("ad_app_open_load_failed", error, async = true)
                    deferred.complete(null)
                }
            }
        )
    }

    /**
     * Turns the callback-based show into a suspend call. The callback is installed before ad.show
     * so neither outcome is missed; dismissal resumes with true and show failure with false.
     */
    private suspend fun showAd(activity: Activity, ad: AppOpenAd): Boolean {
        return suspendCancellableCoroutine { cont ->
            isShowingAd = true
            ad.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    recordAppOpenEvent("ad_app_open_dismissed")
                    // Clearing first matters, because preload loads only when no fresh ad is
                    // cached and isShowingAd is false, both of which clearCurrentAd ensures.
                    clearCurrentAd()
                    preload(activity)
                    // Skips resuming once the waiting coroutine is no longer active, for example
                    // after cancellation.
                    if (cont.isActive) {
                        cont.resume(true)
                    }
                }

                override fun onAdFailedToShowFullScreenContent(error: AdError) {
                    Log.w(TAG, "App open ad failed to show: ${error.message}")
                    recordAppOpenEvent(
                        "ad_app_open_show_failed",
                        mapOf(
                            "code" to error.code,
                            "domain" to error.domain,
                            "message" to error.message
                        )
                    )
                    // Same clear-then-preload order as on dismissal, so a failed show also queues
                    // a replacement ad.
                    clearCurrentAd()
                    preload(activity)
                    if (cont.isActive) {
                        cont.resume(false)
                    }
                }
            }
            recordAppOpenEvent("ad_app_open_show_start")
            ad.show(activity)
        }
    }

    /**
     * Returns to nothing cached and nothing showing; zeroing loadTimeMs together with the null ad
     * keeps isAdAvailable false.
     */
    private fun clearCurrentAd() {
        appOpenAd = null
        isShowingAd = false
        loadTimeMs = 0L
    }

    /**
     * Flattens a load error into event fields; when responseInfo is null, null is recorded for it.
     */
    private fun recordLoadAdError(event: String, error: LoadAdError, async: Boolean) {
        val responseInfo = error.responseInfo
        recordAppOpenEvent(
            event,
            mapOf(
                "async" to async,
                "code" to error.code,
                "domain" to error.domain,
                "message" to error.message,
                "responseInfo" to responseInfo?.toString()
            )
        )
    }

    /**
     * Returns at once when the sink is disabled. Caller fields are added after the common ad type
     * and unit ID, so a caller key with the same name replaces those values. Because each record
     * is launched separately on the IO dispatcher, events may reach the sink in a different order
     * than they were raised.
     */
    private fun recordAppOpenEvent(event: String, fields: Map<String, Any?> = emptyMap()) {
        if (!debugEventSink.isEnabled()) return
        debugScope.launch {
            debugEventSink.record(
                event,
                mapOf(
                    "adType" to "app_open",
                    "adUnitId" to "ca-app-pub-0000000000000000/0000000000"
                ) + fields
            )
        }
    }

    private companion object {
        private const val TAG = "BsAppOpenAd"
        private val initialized = AtomicBoolean(false)
        private const val APP_OPEN_AD_VALID_MILLIS = 4 * 3600L * 1000L
    }
}
