/*
 * Small app-wide helpers: a repeat-tap guard, a registry of live activities that also forwards
 * resumes, and reads of the channel meta-data from the manifest.
 */
package com.meta.common.utils

import android.app.Activity
import android.app.Application
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.SystemClock
import app.core.util.lifecycle.activity.ActivityLifecycleFlow
import com.meta.box.MainActivity
import com.meta.common.base.LibApp

object OneClickUtil {
    private const val QUICK_CLICK_MS = 500L
    private var lastId: Int? = null
    private var lastTime = 0L

    /** True for a repeat tap on the same view id within [QUICK_CLICK_MS]. */
    fun checkQuickClick(id: Int): Boolean {
        val now = SystemClock.elapsedRealtime()
        // Example: taps on id 7 at 1000 and 1300 ms return false, then true. A third tap at 1700
        // ms is also true, because every tap restarts the window. A tap on another id returns
        // false and becomes the new reference.
        val quick = id == lastId && now - lastTime < QUICK_CLICK_MS
        lastId = id
        lastTime = now
        return quick
    }
}

/** Tracks the live activities and hands each resume on to [ActivityLifecycleFlow]. */
object ActivityManager : Application.ActivityLifecycleCallbacks {
    private val activities = mutableListOf<Activity>()

    /** Starts tracking [app]'s activities. */
    fun init(app: Application) {
        // Clearing first drops any activities recorded before this call.
        activities.clear()
        app.registerActivityLifecycleCallbacks(this)
    }

    /**
     * True while any MainActivity has been created and not yet destroyed.
     */
    fun hasMainActivity(): Boolean = activities.any { it is MainActivity }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activities.add(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        activities.remove(activity)
    }

    override fun onActivityResumed(activity: Activity) = ActivityLifecycleFlow.dispatchResumed(activity)
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}

/** The channel data in the manifest's meta-data. */
object ChannelUtil {
    /**
     * Each lookup reads the manifest meta-data afresh; a missing bundle or key gives null, which
     * the callers replace with their fallback.
     */
    private fun metaData(name: String): String? = LibApp.context.packageManager
        .getApplicationInfo(LibApp.context.packageName, PackageManager.GET_META_DATA)
        .metaData?.getString(name)

    fun getChannel(): String = metaData("CHANNEL") ?: ""

    fun getSettingKey(default: String): String = metaData("SETTING_KEY") ?: default
}
