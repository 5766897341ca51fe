/*
 * Reads the splash-ad config, counts how often the splash ad is shown, and preloads either the
 * own-ad icon or the TtAdSdk ad.
 */
package com.meta.box.launch

import com.google.gson.Gson
import com.meta.common.base.LibApp
import lib.app.common.adsdk.TtAdSdk
import lib.app.common.image.ImageLoader

class MetaSplashBean(val iconUrl: String?, val jumpUrl: String)

/**
 * The splash-ad config kept in the app's settings: "ad_type" (0 none, 1 own ad, 2 TT ad) and
 * "splash_bean" (a MetaSplashBean as JSON).
 */
object SplashUtil {
    private val settings get() = LibApp.context.getSharedPreferences("splash_ad", 0)

    fun getAdType(): Int = settings.getInt("ad_type", 0)

    /**
     * Null when nothing is stored; malformed JSON makes Gson throw.
     */
    fun getSplashBean(): MetaSplashBean? =
        settings.getString("splash_bean", null)?.let { Gson().fromJson(it, MetaSplashBean::class.java) }

    fun recordShow() {
        // A read-modify-write of show_count. apply writes to disk later, but the in-memory value
        // updates at once, so back-to-back calls on one thread each add one.
        settings.edit().putInt("show_count", settings.getInt("show_count", 0) + 1).apply()
    }

    fun preloadMetaAd() {
        getSplashBean()?.let { ImageLoader.preload(it.iconUrl) }
    }

    fun preloadTtAd() {
        TtAdSdk.preload(LibApp.context)
    }
}
