/*
 * Robolectric tests of MainActivity and of the app module looked up through ModulesMgr. They cover
 * the bottom-tab red dot, cold-launch reporting, the low-storage dialog, push setup, the back
 * button, module helpers and TestEmptyActivity. Analytics checks read the log lines tagged
 * Analytics through events(). Before each test a faked StatFs gives the data directory plenty of
 * free space, unless a test shrinks it.
 */
package com.meta.box

import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.TextView
import com.meta.common.dialog.SimpleDialogFragment
import com.meta.getuipush.MetaGeTuiHelper
import com.meta.lock.constant.LockKV
import com.meta.router.ModulesMgr
import com.meta.router.interfaces.IAppModule
import com.tools.growth.sword.vivo.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowStatFs
import sdk.core.util.UserInfo

@RunWith(RobolectricTestRunner::class)
class MainPageTest {
    /**
     * The getter looks the module up again on every use.
     */
    private val module get() = ModulesMgr.get(IAppModule::class.java)

    @Before
    fun plentyOfSpace() = freeBlocks(1_000_000)

    /**
     * Registers 2,000,000 total blocks with the given count both free and available: 1,000,000 is
     * half full, and 10 is almost full.
     */
    private fun freeBlocks(blocks: Int) = ShadowStatFs.registerStats(Environment.getDataDirectory(), 2_000_000, blocks, blocks)

    /**
     * The referrer extra is an android-app URI that names the calling package; the default empty
     * name stands for no known caller.
     */
    private fun openMain(referrer: String = "") = Robolectric.buildActivity(MainActivity::class.java,
        Intent(app, MainActivity::class.java).putExtra("referrer", Uri.parse("android-app://$referrer"))).setup()

    @Test
    fun redDotShowsTheCountAndHidesAtZero() {
        val dot = openMain().get().findViewById<TextView>(R.id.tv_tab_red_dot)
        // A count above zero shows the dot with the number; zero hides it with GONE.
        module.updateBottomTabRedDot(3)
        idleFor(10)
        assertEquals(View.VISIBLE, dot.visibility)
        assertEquals("3", dot.text.toString())
        module.updateBottomTabRedDot(0)
        idleFor(10)
        assertEquals(View.GONE, dot.visibility)
    }

    @Test
    fun coldLaunchFromTheLauncherIsReportedOnce() {
        // The splash starts 600 ms after the app, so the report must carry splashBootCostTime=600.
        SplashActivity.splashStartTime = MyApp.appStartTime + 600
        // Two opens from the launcher must give exactly one app_cold_launch event.
        openMain("com.bbk.launcher2")
        openMain("com.bbk.launcher2")
        val sent = events().filter { it.startsWith("app_cold_launch") }
        assertEquals(1, sent.size)
        assertTrue(sent[0], Regex("\\{activity=com.meta.box.MainActivity, bootCostTime=\\d+, splashBootCostTime=600, mainBootCostTime=\\d+}").containsMatchIn(sent[0]))
        // After reporting, all three start times are zeroed, which keeps the second open from
        // reporting again.
        assertEquals(listOf(0L, 0L, 0L), listOf(MyApp.appStartTime, SplashActivity.splashStartTime, SplashActivity.mainStartTime))

        // With appStartTime set again, a report for another calling app sends no cold-launch event
        // but still zeroes appStartTime.
        MyApp.appStartTime = 1000
        module.reportBootTime(true, false, "com.other.app", "Other")
        assertEquals(1, events().count { it.startsWith("app_cold_launch") })
        assertEquals(0L, MyApp.appStartTime)
    }

    @Test
    fun lowStorageOnResumeShowsTheDiskDialogUntilSure() {
        val main = openMain()
        // Opening the page logs the total and free sizes.
        assertTrue(events().any { it.matches(Regex("check_storage \\{totalSize=\\d+, freeSize=\\d+}")) })
        assertTrue(main.get().supportFragmentManager.fragments.isEmpty())
        // Free space drops to 10 blocks, and the next resume must show a disk dialog that cannot
        // be cancelled and log its event.
        freeBlocks(10)
        main.pause().resume()
        idleFor(10)
        val dialog = main.get().supportFragmentManager.fragments.filterIsInstance<SimpleDialogFragment>().first()
        assertTrue(dialog.dialog!!.isShowing)
        assertFalse(dialog.isCancelable)
        assertTrue(events().contains("show_disk_insufficient_dialog {actName=MainActivity}"))
        // Tapping tv_sure must remove the dialog fragment.
        dialog.dialog!!.findViewById<View>(R.id.tv_sure).performClick()
        idleFor(10)
        assertFalse(dialog.isAdded)

        // With show_disk_dialog turned off and space still low, a new MainActivity must add
        // exactly one event.
        app.getSharedPreferences("app_toggle", 0).edit().putBoolean("show_disk_dialog", false).commit()
        val count = events().size
        Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idleFor(10) }
        assertEquals(count + 1, events().size)
    }

    @Test
    fun pushFollowsTheToggleAndLockAndGetsTheMainIntents() {
        LockKV.setLock(false)
        // initPush turns push on and sets the launcher icon while unlocked, and turns push off
        // once locked.
        MainHelper.initPush()
        assertTrue(MetaGeTuiHelper.isPushOn)
        assertEquals(R.mipmap.ic_launcher, MetaGeTuiHelper.notificationIcon)
        LockKV.setLock(true)
        MainHelper.initPush()
        assertFalse(MetaGeTuiHelper.isPushOn)

        val main = openMain()
        val next = Intent("next")
        // The launch intent and then the new intent must be the last two handed to the push
        // helper, in that order.
        main.newIntent(next)
        assertEquals(listOf(main.get().intent, next), MetaGeTuiHelper.handledIntents.takeLast(2))
    }

    @Test
    fun backGoesToTheHomeScreen() {
        // Back from the activity starts the home screen without FLAG_ACTIVITY_NEW_TASK.
        openMain().get().onBackPressed()
        val home = nextStarted()!!
        assertEquals(Intent.ACTION_MAIN, home.action)
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME))
        assertEquals(0, home.flags and Intent.FLAG_ACTIVITY_NEW_TASK)
        // Starting from the application context needs FLAG_ACTIVITY_NEW_TASK, so backToHome must
        // add it.
        MainHelper.backToHome(app)
        assertTrue(nextStarted()!!.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }

    @Test
    fun appModuleJobsReachTheirParts() {
        // The build time must have the form of a date followed by hours and minutes.
        assertTrue(module.buildTime().matches(Regex("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d")))
        assertTrue(module.getProtocolDefaultConfigParams().contains("policyUrl"))
        module.onHappenCrash(true)
        // The crash hook is checked through its log line under the tag L.
        assertTrue(ShadowLog.getLogsForTag("L").any { it.msg == "CrashHandler onHappenCrash first: true" })
        // The guest login goes through the login module and leaves an id starting with guest- in
        // UserInfo.
        MainHelper.guestLogin()
        assertTrue(UserInfo.getUserId().startsWith("guest-"))
    }

    @Test
    fun testEmptyActivityShowsOnlyTheMainLayout() {
        val handled = MetaGeTuiHelper.handledIntents.size
        val activity = Robolectric.buildActivity(TestEmptyActivity::class.java).setup().get()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tv_tab_red_dot).visibility)
        assertEquals(handled, MetaGeTuiHelper.handledIntents.size)
        assertTrue(events().isEmpty())
    }
}
