/*
 * Names the analytics events of a launch: a cold start, the storage check and the low-disk dialog
 * being shown.
 */
package app.core.analytics.event

import com.meta.analytics.Event

object Launcher {
    val APP_COLD_LAUNCH = Event("app_cold_launch")
    val CHECK_STORAGE = Event("check_storage")
    val SHOW_DISK_INSUFFICIENT_DIALOG = Event("show_disk_insufficient_dialog")
}
