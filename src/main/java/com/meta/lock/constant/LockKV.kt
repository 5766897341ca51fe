/*
 * Stores the lock flag as is_lock in the lock_kv preferences. It is false until first set, and
 * writes are applied asynchronously.
 */
package com.meta.lock.constant

import com.meta.common.base.LibApp

/** The last lock status checked, kept in the app's settings. */
object LockKV {
    private val settings get() = LibApp.context.getSharedPreferences("lock_kv", 0)

    fun isLock(): Boolean = settings.getBoolean("is_lock", false)

    fun setLock(lock: Boolean) {
        settings.edit().putBoolean("is_lock", lock).apply()
    }
}
