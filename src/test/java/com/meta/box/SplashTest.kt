/*
 * Robolectric tests of the routes SplashActivity takes. It can go straight to the main page, run
 * its own image ad with a countdown, show an ad through TtSplashAdLoader, follow a deep link,
 * ignore back and record the launch cost. Before each test the lock is set to unlocked, /test/page
 * is routed to TestEmptyActivity and ad fill is turned on. splash() writes the open count and the
 * ad preferences, then launches the activity and waits for the rating module to ban an activity
 * again.
 */
package com.meta.box

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.meta.common.record.ResIdBean
import com.meta.router.ModulesMgr
import com.meta.router.interfaces.business.rating.IRatingModule
import com.meta.router.interfaces.business.rating.RatingModule
import com.meta.widget.img.MetaImageView
import java.io.File
import lib.app.common.adsdk.TtAdSdk
import lib.route.api.core.launcher.Router
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class SplashTest {
    /**
     * The launcher icon's file URI serves as the ad image, so no server is needed.
     */
    private val icon = File("src/main/res/mipmap/ic_launcher.png").toURI().toString()

    @Before
    fun unlocked() {
        setLock(0)
        Router.getInstance().register("/test/page", TestEmptyActivity::class.java)
        TtAdSdk.fill = true
    }

    /**
     * openTimes goes to launch_stats, and adType and a JSON bean with an icon and a jump route go
     * to splash_ad. When bean is false, putString with null removes splash_bean.
     */
    private fun splash(adType: Int = 1, openTimes: Int = 5, uri: String? = null, bean: Boolean = true): ActivityController<SplashActivity> {
        app.getSharedPreferences("launch_stats", 0).edit().putInt("open_times", openTimes).commit()
        app.getSharedPreferences("splash_ad", 0).edit().putInt("ad_type", adType)
            .putString("splash_bean", if (bean) "{\"iconUrl\":\"$icon\",\"jumpUrl\":\"/test/page\"}" else null).commit()
        val rating = ModulesMgr.get(IRatingModule::class.java) as RatingModule
        // The list is cleared so that the waitFor below passes only once this launch has added to
        // it.
        rating.bannedActivities.clear()
        val intent = Intent(app, SplashActivity::class.java).setData(uri?.let(Uri::parse))
        return Robolectric.buildActivity(SplashActivity::class.java, intent).setup().also { waitFor { rating.bannedActivities.isNotEmpty() } }
    }

    /**
     * Takes the next started intent off the queue, checks which activity it names and returns it
     * for more checks.
     */
    private fun assertOpened(page: Class<*>) = nextStarted()!!.also { assertEquals(page.name, it.component!!.className) }

    @Test
    fun newUserMainAliveAndNoAdGoStraightToTheMainPage() {
        // With no previous opens the main page opens at once; with no deep link the extra holds
        // the text null, and the flags are exactly NEW_TASK and CLEAR_TOP.
        val first = splash(openTimes = 0).get()
        val main = assertOpened(MainActivity::class.java)
        assertEquals("null", main.getStringExtra("NTeRQWvye18AkPd6G"))
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP, main.flags)
        assertTrue(main.hasExtra("referrer"))
        idleFor(50)
        assertTrue(first.isFinishing)

        // adType 0 opens nothing at once; the main page follows within 300 ms.
        splash(adType = 0)
        assertNull(nextStarted())
        idleFor(300)
        assertOpened(MainActivity::class.java)

        // While a MainActivity exists, the splash skips its ad and opens the main page directly.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        splash()
        assertOpened(MainActivity::class.java)
    }

    @Test
    fun ownAdCountsDownAndEndsOnTheMainPage() {
        val activity = splash().get()
        val skip = activity.findViewById<TextView>(R.id.tv_ad_skip)
        val image = activity.findViewById<MetaImageView>(R.id.im_meta_splash_ad)
        waitFor { image.drawable != null }
        // Showing the own ad raises show_count to 1.
        assertEquals(1, app.getSharedPreferences("splash_ad", 0).getInt("show_count", 0))
        assertTrue(events().any { it.startsWith("splashAdShow {categoryID=4601") })
        // The label is read at 0, 1 and 2 seconds and once more at 3, giving Skip 4 down to Skip
        // 1; one more second completes the ad and opens the main page.
        val labels = (1..3).map { skip.text.toString().also { idleFor(1000) } }
        assertEquals(listOf("Skip 4", "Skip 3", "Skip 2", "Skip 1"), labels + skip.text.toString())
        assertNull(nextStarted())
        idleFor(1000)
        assertTrue(events().last().startsWith("splashAdComplete"))
        assertOpened(MainActivity::class.java)
    }

    @Test
    fun ownAdTapsOpenOnceAndTheImageAlsoOpensItsPage() {
        var activity = splash().get()
        // After Skip, a tap on the image opens nothing more. The skip event carries the jump route
        // as paramExtra, and the main page opens once.
        activity.findViewById<View>(R.id.tv_ad_skip).performClick()
        activity.findViewById<View>(R.id.im_meta_splash_ad).performClick()
        assertTrue(events().last().startsWith("splashAdSkip {categoryID=4601, param1=0, source=0, paramExtra=/test/page}"))
        assertOpened(MainActivity::class.java)
        assertNull(nextStarted())

        activity = splash().get()
        // A tap on the image alone opens the routed page, with the scheme URL and a ResIdBean, and
        // then the main page.
        activity.findViewById<View>(R.id.im_meta_splash_ad).performClick()
        val page = assertOpened(TestEmptyActivity::class.java)
        assertOpened(MainActivity::class.java)
        assertEquals("metaapp://233xyx/test/page", page.dataString)
        assertEquals(4601, (page.getSerializableExtra("EXTRA_RES_ID") as ResIdBean).categoryID)

        // Without a saved bean, the splash goes straight to the main page.
        splash(bean = false)
        assertOpened(MainActivity::class.java)
    }

    @Test
    fun ttAdShowsAndLeavesOnceOnCloseSkipClickOrError() {
        // The stub closes its ad after 3000 ms, so nothing opens at 2 s and the main page opens at
        // 3 s.
        var activity = splash(adType = 2).get()
        assertTrue(activity.isAdShowing)
        idleFor(2_000)
        assertNull(nextStarted())
        idleFor(1_000)
        assertOpened(MainActivity::class.java)

        activity = splash(adType = 2).get()
        ((activity.findViewById<FrameLayout>(R.id.splash_container).getChildAt(0) as FrameLayout).getChildAt(1)).performClick()
        idleFor(5_000)
        assertOpened(MainActivity::class.java)
        assertNull(nextStarted())

        val controller = splash(adType = 2)
        activity = controller.get()
        // A tap on the ad and a restarted countdown keep the splash open for 5 s; the main page
        // opens only on the next resume.
        activity.findViewById<FrameLayout>(R.id.splash_container).getChildAt(0).performClick()
        activity.restartCountDown()
        idleFor(5_000)
        assertNull(nextStarted())
        controller.pause().resume()
        assertOpened(MainActivity::class.java)

        // Without fill the stub reports an error, and the splash goes to the main page.
        TtAdSdk.fill = false
        splash(adType = 2)
        assertOpened(MainActivity::class.java)
    }

    @Test
    fun deepLinksGoToTheirPageElseToTheMainPage() {
        // A known route with a numeric funId opens that page, with funId as an extra, and nothing
        // else.
        splash(openTimes = 0, uri = "metaapp://233xyx/test/page?funId=12")
        assertEquals("12", assertOpened(TestEmptyActivity::class.java).getStringExtra("funId"))
        assertNull(nextStarted())
        // A missing funId, a funId that is not a number or an unknown route sends the user to the
        // main page, with the full URI in the extra.
        for (uri in listOf("metaapp://233xyx/test/page", "metaapp://233xyx/test/page?funId=x", "metaapp://233xyx/nowhere?funId=1")) {
            splash(openTimes = 0, uri = uri)
            assertEquals(uri, assertOpened(MainActivity::class.java).getStringExtra("NTeRQWvye18AkPd6G"))
        }
    }

    @Test
    fun backIsIgnoredAndLaunchCostIsRecordedAfterTheFirstOpen() {
        val controller = splash(adType = 1)
        // Back must not finish the splash.
        controller.get().onBackPressed()
        assertFalse(controller.get().isFinishing)
        // Window focus must store launch_cost once the app has been opened before.
        controller.windowFocusChanged(true)
        assertTrue(app.getSharedPreferences("launch_stats", 0).contains("launch_cost"))
    }
}
