/*
 * Holds the list of home-screen app packages and reads the space on the data partition through
 * StatFs.
 */
package app.core.util.device

import android.os.Environment
import android.os.StatFs

object LauncherConfig {
    /** Packages of the home-screen apps whose starts count as cold launches. */
    val launcher_pkg = listOf(
        "com.android.launcher", "com.bbk.launcher2", "com.miui.home", "com.huawei.android.launcher",
        "com.oppo.launcher", "com.sec.android.app.launcher", "com.google.android.apps.nexuslauncher",
    )
}

/** Sizes in bytes of the data partition. */
object StorageHelper {
    /**
     * Builds a fresh StatFs on every call, so each size reflects the partition at the moment of
     * reading.
     */
    private fun stat() = StatFs(Environment.getDataDirectory().path)

    fun getAvailableSize(): Long = stat().availableBytes

    fun getTotalSize(): Long = stat().totalBytes
}
