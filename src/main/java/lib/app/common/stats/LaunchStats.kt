/*
 * Keeps open_times and launch_cost in the launch_stats preferences.
 */
package lib.app.common.stats

import android.content.Context
import com.meta.common.base.LibApp

/** Opens of the app, counted once per process, and the last launch cost, kept in settings. */
object LaunchStats {
    private var countedFor: Context? = null
    private val settings get() = LibApp.context.getSharedPreferences("launch_stats", 0)

    @Synchronized
    fun getOpenTimes(): Int {
        // The counter rises only when LibApp.context differs from the one last counted, so repeat
        // calls in the same process read the count without raising it.
        if (countedFor !== LibApp.context) {
            countedFor = LibApp.context
            settings.edit().putInt("open_times", settings.getInt("open_times", 0) + 1).apply()
        }
        return settings.getInt("open_times", 0)
    }

    fun recordLaunchCost(ms: Long) {
        settings.edit().putLong("launch_cost", ms).apply()
    }
}
