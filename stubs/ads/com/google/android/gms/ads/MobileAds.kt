/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), written for this build:
 * an ad service is not rebuilt here. Only the classes and members the app calls exist, and every
 * ad load ends in the SDK's own failure callback with "no fill", so the app's no-ad paths run.
 */
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View

object MobileAds {
    @JvmStatic
    fun initialize(context: Context) {
    }
}

class AdRequest private constructor() {
    class Builder {
        fun build(): AdRequest = AdRequest()
    }
}

open class AdError(val code: Int, val message: String, val domain: String)

class LoadAdError(code: Int, message: String, domain: String, val responseInfo: Any?) :
    AdError(code, message, domain) {
    internal companion object {
        /** The failure every load gets here: no ad to serve. */
        fun noFill() = LoadAdError(3, "No fill.", "com.google.android.gms.ads", null)

        /** Delivers the failure on the main thread, after the load call returns, as the SDK does. */
        fun post(callback: (LoadAdError) -> Unit) {
            Handler(Looper.getMainLooper()).post { callback(noFill()) }
        }
    }
}

/** A banner size in dp. */
class AdSize(val width: Int, val height: Int) {
    fun getHeightInPixels(context: Context): Int =
        (height * context.resources.displayMetrics.density).toInt()

    companion object {
        /** The standard banner heights: 50 dp, 60 dp from 468 dp wide, 90 dp from 728 dp wide. */
        @JvmStatic
        fun getCurrentOrientationAnchoredAdaptiveBannerAdSize(context: Context, width: Int): AdSize =
            AdSize(width, if (width >= 728) 90 else if (width >= 468) 60 else 50)
    }
}

abstract class AdListener {
    open fun onAdLoaded() {}
    open fun onAdFailedToLoad(error: LoadAdError) {}
}

class AdView(context: Context) : View(context) {
    var adUnitId: String = ""
    var adListener: AdListener? = null
    private var adSize: AdSize? = null

    fun setAdSize(size: AdSize) {
        adSize = size
    }

    fun loadAd(request: AdRequest) {
        LoadAdError.post { adListener?.onAdFailedToLoad(it) }
    }

    /** A destroyed view reports no more loads. */
    fun destroy() {
        adListener = null
    }
}

abstract class FullScreenContentCallback {
    open fun onAdDismissedFullScreenContent() {}
    open fun onAdFailedToShowFullScreenContent(error: AdError) {}
}
