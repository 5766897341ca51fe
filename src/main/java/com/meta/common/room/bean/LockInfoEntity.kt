/*
 * Maps one lock_info row; any status other than 1, including 0, reads as unlocked.
 */
package com.meta.common.room.bean

/** A row of the lock_info table; status 1 is locked. */
data class LockInfoEntity(val key: String, val status: Int, val value: String, val version: Int) {
    fun isLock(): Boolean = status == 1
}
