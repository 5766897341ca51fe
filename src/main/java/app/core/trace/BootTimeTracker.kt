/*
 * Logs at debug level each cold launch, with the launching class name.
 */
package app.core.trace

import com.meta.p4n.trace.L

object BootTimeTracker {
    fun onColdLaunch(className: String) {
        L.d("BootTimeTracker", "onColdLaunch", className)
    }
}
