/*
 * Stand-in for the Google Mobile Ads SDK's app-open ad (com.google.android.gms.ads.appopen),
 * written for this build: no ad is ever served, so every load ends in onAdFailedToLoad with
 * "no fill" and no AppOpenAd is handed out.
 */
package com.google.android.gms.ads.appopen

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError

abstract class AppOpenAd private constructor() {
    var fullScreenContentCallback: FullScreenContentCallback? = null

    abstract fun show(activity: Activity)

    abstract class AppOpenAdLoadCallback {
        open fun onAdLoaded(ad: AppOpenAd) {}
        open fun onAdFailedToLoad(error: LoadAdError) {}
    }

    companion object {
        @JvmStatic
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: AppOpenAdLoadCallback) {
            LoadAdError.post(callback::onAdFailedToLoad)
        }
    }
}
