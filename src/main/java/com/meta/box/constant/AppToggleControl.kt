/*
 * Reads the push, disk-dialog and disk-threshold toggles from the "app_toggle" preferences. When a
 * key is absent, push and the dialog default to on and the threshold to 100 MB.
 */
package com.meta.box.constant

import com.meta.common.base.LibApp

/**
 * Remote toggles, kept in the app's settings.
 */
object AppToggleControl {
    private val settings get() = LibApp.context.getSharedPreferences("app_toggle", 0)

    fun isPushEnabled(): Boolean = settings.getBoolean("push_enabled", true)

    fun isShowDiskDialog(): Boolean = settings.getBoolean("show_disk_dialog", true)

    fun diskFullThresholdMb(): Long = settings.getLong("disk_full_threshold_mb", 100L)
}
