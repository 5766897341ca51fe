/*
 * Lifecycle hooks the application passes on to a vest game. Every hook does nothing by default and
 * isGameSDKInit answers false, so an implementation overrides only the hooks it needs.
 */
package app.core.module.vest

import android.app.Application
import android.content.Context

interface VestLifecycle {
    fun attachBaseContext(base: Context) {}
    fun onCreate(application: Application) {}
    fun onTerminate(application: Application) {}
    fun isGameSDKInit(): Boolean = false
    fun startGameMainActivity(context: Context) {}
}

/** A vest game: gets the config map before its onCreate. */
abstract class VestDispatch : VestLifecycle {
    abstract fun dispatchConfig(config: Map<String, String>)
}
