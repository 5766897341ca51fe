/*
 * Logs at error level that a crash happened, and whether it was the first.
 */
package app.core.module.crash

import com.meta.p4n.trace.L

object CrashHandler {
    fun onHappenCrash(first: Boolean) {
        L.e("CrashHandler", "onHappenCrash first:", first)
    }
}
