/*
 * Decides whether the bottom tabs are locked. A record stored under LockUtil.KEY_LOCK_BOTTOM_TABS
 * wins, and without one the answer comes from comparing the build's channel setting key with the
 * market_package resource string.
 */
package com.meta.box.vest

import com.meta.common.base.LibApp
import com.meta.common.room.bean.LockInfoEntity
import com.meta.common.utils.ChannelUtil
import com.meta.lock.utils.LockDBUtil
import com.meta.lock.utils.LockUtil
import com.meta.p4n.trace.L
import com.tools.growth.sword.vivo.R

class VestLockUtil {

    suspend fun getLockStatusFromDB(): Boolean {
        // 从数据库读取锁状态，没有记录时使用打包时的默认配置
        val lockInfoByKey = LockDBUtil.getLockInfoByKey(LockUtil.KEY_LOCK_BOTTOM_TABS)
        return if (lockInfoByKey == null) {
            L.d("VestAppDispatch", "getLockInfoFromDB - 1")
            getBuildApkLockStatus()
        } else {
            val result = lockInfoByKey.isLock()
            L.d("VestAppDispatch", "getLockInfoFromDB result:$result")
            result
        }
    }

    /**
     * 返回编译打包时默认的配置
     */
    fun getBuildApkLockStatus(): Boolean {
        // The flag argument is 0 when the channel setting key equals the market_package string and
        // 1 otherwise. The entity is built here only so that its isLock() turns that flag into the
        // returned Boolean.
        return LockInfoEntity(
            key = LockUtil.KEY_LOCK_BOTTOM_TABS,
            if (ChannelUtil.getSettingKey("") == LibApp.context.getString(R.string.market_package)) 0 else 1,
            "",
            -1
        ).isLock().also {
            L.d("VestAppDispatch", "getBuildApkLockStatus result:$it")
        }
    }
}
