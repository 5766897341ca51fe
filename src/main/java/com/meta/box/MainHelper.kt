/*
 * Companion-object helpers called from the main activity for start-up work: turning push on or
 * off, reporting cold-launch timing, going to the home screen, exiting the process and checking
 * storage. initMainActivity passes the launch intent to the push helper and then runs
 * checkStorageState. That check reports storage sizes every time, but registers its resume
 * observer only on its first call. showAppBootTime reads the start timestamps held in MyApp and
 * SplashActivity and then zeroes them, so later calls report nothing until they are set again. All
 * fields live in the companion and are shared by every caller.
 */
package com.meta.box

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import app.core.analytics.event.Launcher
import app.core.trace.BootTimeTracker
import app.core.util.device.LauncherConfig
import app.core.util.device.StorageHelper
import app.core.util.lifecycle.activity.ActivityLifecycleFlow
import com.meta.analytics.Analytics
import com.meta.box.constant.AppToggleControl
import com.meta.common.base.BaseKtActivity
import com.meta.common.dialog.SimpleDialogFragment
import com.meta.common.ext.tryCatch
import com.meta.getuipush.MetaGeTuiHelper
import com.meta.lock.constant.LockKV
import com.meta.p4n.trace.L
import com.meta.router.ModulesMgr
import com.meta.router.interfaces.business.login.ILoginModule
import com.tools.growth.sword.vivo.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlin.system.exitProcess

class MainHelper {
    companion object {

        private val loginModule = ModulesMgr.get(ILoginModule::class.java)
        private val bottomTabRedDot = MutableLiveData<Int>()
        /**
         * Set on the first checkStorageState call, so the resume observer is registered once per
         * process.
         */
        private var storageObserverAdded = false

        fun guestLogin() {
            loginModule.guestLogin()
        }

        fun initPush() {
            // Either a disabled toggle or a locked state turns push off; push is turned on only
            // when both allow it.
            if (!AppToggleControl.isPushEnabled() || LockKV.isLock()) {
                MetaGeTuiHelper.turnOffPush()
            } else {
                MetaGeTuiHelper.setNotificationIcon(R.mipmap.ic_launcher)
                MetaGeTuiHelper.turnOnPush()
            }
        }

        fun getBottomTabRedDot(): MutableLiveData<Int> {
            return bottomTabRedDot
        }

        fun exitApp() {
            // Failures in cleanup are swallowed, so exitProcess(0) is still reached.
            tryCatch {
                Analytics.kit().destroy()

                MetaGeTuiHelper.release()
            }
            exitProcess(0)
        }


        fun showAppBootTime(
            isFirstCreate: Boolean,
            isIntentFlagLaunch: Boolean,
            referrer: String,
            className: String
        ) {
            L.d("launcher_pkg_name: showAppBootTime,$referrer")
            // All four conditions must hold: first create, not started through an intent flag, a
            // recorded app start time, and an allowed referrer.
            if (!isIntentFlagLaunch && isFirstCreate && MyApp.appStartTime > 0
                && isReferrerAllowed(referrer)
            ) {
                // 只计算从 launcher 进入的开机时间
                val splashCost = SplashActivity.splashStartTime - MyApp.appStartTime
                // Example: app start 1000, splash start 1300, main start 1500, now 2400 gives
                // splashCost 300 and mainCost 900, so totalTime is 1200; the 200 ms between splash
                // start and main start is not counted.
                val mainCost = System.currentTimeMillis() - SplashActivity.mainStartTime
                val totalTime = splashCost + mainCost
                L.d("launcher_pkg_name: 发送埋点", totalTime)
                Analytics.kind(Launcher.APP_COLD_LAUNCH)
                    .put("activity", className)
                    .put("bootCostTime", totalTime)
                    .put("splashBootCostTime", splashCost)
                    .put("mainBootCostTime", mainCost)
                    .send()
                BootTimeTracker.onColdLaunch(className)
            }
            // The reset runs whether or not the event was sent, so the appStartTime > 0 check
            // fails on any later call.
            MyApp.appStartTime = 0
            SplashActivity.splashStartTime = 0
            SplashActivity.mainStartTime = 0
        }

        /**
         * This is a substring match, so any referrer containing one of the configured strings
         * passes; an empty list lets none through.
         */
        private fun isReferrerAllowed(referrer: String) =
            LauncherConfig.launcher_pkg.any { referrer.contains(it) }


        /**
         * 回到系统桌面，无权限启动时直接结束进程
         */
        fun backToHome(context: Context?) {
            if (context == null) return
            val homeIntent = Intent()
            homeIntent.action = Intent.ACTION_MAIN
            homeIntent.addCategory(Intent.CATEGORY_HOME)
            // A non-Activity context has no task of its own, so it needs FLAG_ACTIVITY_NEW_TASK to
            // start the home screen.
            if (context !is Activity) {
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            try {
                context.startActivity(homeIntent)
            } catch (e: SecurityException) {
                e.printStackTrace()
                exitProcess(0)
            }
        }

        fun checkStorageState() {
            val availableSpace: Long = StorageHelper.getAvailableSize()
            val totalSpace = StorageHelper.getTotalSize()
            Analytics.kind(Launcher.CHECK_STORAGE)
                .put("totalSize", totalSpace)
                .put("freeSize", availableSpace)
                .send()
            // Zero free space is only logged, on the IO dispatcher; nothing else is done here.
            if (availableSpace == 0L) {
                GlobalScope.launch(Dispatchers.IO) {
                    L.d("MainHelper", "checkStorageState", totalSpace)
                }
            }
            
            // The observer is added once, and every resume rechecks free space.
            if (storageObserverAdded) return
            storageObserverAdded = true
            // Each resume rereads both the toggle and the free space, so a change to either takes
            // effect on the next resume.
            ActivityLifecycleFlow.observeActivityResumed { activity: AppCompatActivity?, actName: String ->
                val isShowDiskDialog = AppToggleControl.isShowDiskDialog()
                if (isShowDiskDialog && activity is BaseKtActivity) {
                    val freeSize = StorageHelper.getAvailableSize()
                    L.d("MainHelper", "onActivityResumed", actName, freeSize)
                    // The threshold is in MB and is turned into bytes; a threshold of 500 gives
                    // 524,288,000 bytes, and the dialog shows when free space is at or below that.
                    if (freeSize <= AppToggleControl.diskFullThresholdMb() * 1024 * 1024) {
                        Analytics.kind(Launcher.SHOW_DISK_INSUFFICIENT_DIALOG)
                            .put("actName", activity.actName).send()
                        // Back, cancel and outside touches cannot dismiss the dialog; its tag adds
                        // the activity name, so each activity gets its own tag.
                        SimpleDialogFragment.newInstance()
                            .setLayoutRes(R.layout.dialog_disk_full_notice_show)
                            .cancelable(false)
                            .canceledOnTouchOutside(false)
                            .backCancelable(false)
                            .onViewClick(R.id.tv_sure) { }
                            .show(
                                activity.supportFragmentManager, actName + "_full_disk_dialog"
                            )
                    }
                }
            }
        }

        fun initMainActivity(mainActivity: MainActivity) {
            MetaGeTuiHelper.handleIntent(mainActivity, mainActivity.intent)
            // The intent is handed to the push helper before the storage check runs.
            checkStorageState()
        }

        fun handleIntent(mainActivity: MainActivity, intent: Intent?) {
            // A null intent is ignored instead of being passed on.
            if (intent == null) return
            MetaGeTuiHelper.handleIntent(mainActivity, intent)
        }
    }
}
