/*
 * Decides at launch whether to start a game through the lock check, go straight to the main page,
 * or show one of two kinds of splash ad first. onCreate waits for VestAppDispatch.checkLock to
 * post a value: true starts launchGame, anything else runs myCreate, which picks adType and calls
 * initView. Type 1 shows a self-served image with a tappable skip label, and type 2 hands a
 * container to TtSplashAdLoader. Both share one main-thread Handler countdown and the isClicked
 * flag, which lets only the first user action count. Most exits go through jump2Main, which
 * cancels the countdown, routes onward and finishes the activity.
 */
package com.meta.box

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.meta.analytics.Analytics
import com.meta.box.launch.MetaSplashBean
import com.meta.box.launch.SplashUtil
import com.meta.box.vest.VestAppDispatch
import com.meta.common.base.BaseKtActivity
import com.meta.common.record.ResIdBean
import com.meta.common.utils.ActivityManager
import com.meta.common.utils.ChannelUtil
import com.meta.config.LibBuildConfig
import com.meta.p4n.trace.L
import com.meta.router.ModulesMgr
import com.meta.router.interfaces.business.rating.IRatingModule
import com.meta.widget.img.MetaImageView
import event.dispatch.core.EventDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import lib.app.ad.event.SplashAdEvent
import lib.app.ad.splash.tt.TtSplashAdLoader
import lib.app.common.adsdk.TtAdSdk
import lib.app.common.analytics.ResIdParams
import lib.app.common.image.ImageLoader
import lib.app.common.stats.LaunchStats
import lib.app.scheme.dispatch.SchemeDispatcher
import lib.app.track.event.kind.EventKinds
import lib.image.load.engine.cache.CacheStrategy
import lib.route.api.core.launcher.Router

class SplashActivity : BaseKtActivity() {
    /**
     * Set in onPause and never cleared here, so after a pause onWindowFocusChanged stops recording
     * timings and onResume can act on an ad click.
     */
    protected var isPaused = false
    private var launchUri: Uri? = null
    /**
     * Kept by showSplashAd so the countdown can report completion for the same bean it showed.
     */
    private var mBean: MetaSplashBean? = null
    /**
     * Shared by the skip label, the image ad and the TT listener; whichever handler sets it first
     * acts, and later ones return early.
     */
    protected var isClicked: Boolean = false
    /**
     * Stays 0 until myCreate reads SplashUtil.getAdType; 1 leads to showSplashAd, 2 to
     * showTtSplashAd, anything else straight to jump2Main.
     */
    private var adType: Int = 0
    /**
     * Set only when the TT ad is clicked; onResume then moves on once the user comes back from the
     * ad's target.
     */
    private var isSspAdClick: Boolean = false
    /**
     * Created only in myCreate, so it is still uninitialized on the game-launch path, which is why
     * cancelCountDown checks it first.
     */
    private lateinit var handler: Handler
    protected var remainingSeconds: Int = AD_COUNT_TIMER
    /**
     * One tick per second: with remainingSeconds at 4 the label reads 4, 3, 2, 1, and the tick
     * that drops it to 0 ends the countdown, about four seconds after restartCountDown.
     */
    private val countDownRunnable = object : Runnable {
        @SuppressLint("SetTextI18n")
        override fun run() {
            // Stops ticking if the layout has no skip label.
            if (findViewById<TextView?>(R.id.tv_ad_skip) == null) {
                return
            }

            remainingSeconds--
            if (remainingSeconds > 0) {
                scheduleCountDown()
            } else {
                // Only the image ad reports completion when the timer runs out.
                if (adType == 1) {
                    mBean?.run {
                        reportAdComplete(this)
                    }
                }
                // For the TT ad, a visible ad view means the SDK's ad is still on screen, so the
                // timer does not cut it off.
                if (isAdShowing) {
                    L.e("nemo-splash-time", "CountDownTimer onFinish  ttad is show, do not jump to Main")
                } else {
                    L.e("nemo-splash-time", "CountDownTimer onFinish  ttad is not show, can jump to Main")
                    jump2Main(10)
                }
            }
        }
    }

    fun initView() {
        when (adType) {
            1 -> showSplashAd()
            2 -> {
                // The TT SDK is initialized here, just before its first load.
                TtAdSdk.init(this)
                showTtSplashAd()
            }

            else -> jump2Main(9)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        L.d(
            "nemo-splash", "onCreate" +
                    " host:" + LibBuildConfig.BASE_URL_NEW +
                    " channel:" + ChannelUtil.getChannel() +
                    " settingKey:" + ChannelUtil.getSettingKey("") +
                    " packageName:" + LibBuildConfig.APP_PACKAGE_NAME +
                    " time:" + (System.currentTimeMillis() - MyApp.appStartTime)
        )
        setFullscreen()

        super.onCreate(savedInstanceState)

        // Only a Boolean true starts the game; false, or any other posted value, falls through to
        // the normal splash flow in myCreate.
        val lockStatus = MutableLiveData<Any>()
        lockStatus.observe(this, Observer<Any> { value ->
            if (value == true) {
                launchGame()
            } else {
                myCreate()
            }
        })
        VestAppDispatch.checkLock(this, lockStatus)
    }

    override fun onDestroy() {
        super.onDestroy()
        L.d("nemo-splash", "onDestroy")
        // Besides the lock listener, this stops pending ticks and drops any ad views still held by
        // the container.
        VestAppDispatch.clearNotifyLockStatus()
        cancelCountDown()
        findViewById<FrameLayout?>(R.id.splash_container)?.let { it.removeAllViews() }
    }

    override fun onPause() {
        super.onPause()
        L.d("nemo-splash", "onPause")
        isPaused = true
    }

    override fun onResume() {
        super.onResume()
        L.d("nemo-splash", "onResume isPaused:$isPaused isSspAdClick:$isSspAdClick")
        // Coming back from a clicked TT ad, which paused this activity, goes to the main page with
        // tag 13.
        if (isPaused && isSspAdClick) {
            jump2Main(13)
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Launch cost is recorded only from the second open onward and only while focus is gained
        // before any pause.
        if (!isPaused && hasFocus && MyApp.appStartTime > 0) {
            if (LaunchStats.getOpenTimes() > 1) {
                LaunchStats.recordLaunchCost(System.currentTimeMillis() - MyApp.appStartTime)
            }
        }
        if (Build.VERSION.SDK_INT >= 22 && !isPaused && hasFocus) {
            resumeTime = System.currentTimeMillis()
        }
    }

    /**
     * The count is written to the label only for the image ad; for the TT ad the same ticks run
     * hidden as a timeout.
     */
    fun scheduleCountDown() {
        if (adType == 1) {
            val tvAdSkip = findViewById<TextView>(R.id.tv_ad_skip)
            tvAdSkip.setText(getString(com.tools.growth.sword.vivo.R.string.home_skip) + " " + remainingSeconds)
        }
        handler.postDelayed(countDownRunnable, SECOND)
    }

    /**
     * Users at their first or second open go to the main page without an ad.
     */
    val isNewUser: Boolean
        get() = LaunchStats.getOpenTimes() <= 2

    val isMainActivityAlive: Boolean
        get() = ActivityManager.hasMainActivity()

    fun showSplashAd() {
        findViewById<TextView>(R.id.tv_ad_skip).setVisibility(View.VISIBLE)
        val imageView: ImageView = findViewById(R.id.im_meta_splash_ad)
        imageView.setVisibility(View.VISIBLE)
        val data: MetaSplashBean? = SplashUtil.getSplashBean()
        // With no stored bean there is nothing to show, so it leaves with tag 7.
        if (data == null) {
            jump2Main(7)
            return
        }

        mBean = data
        ImageLoader.from(this@SplashActivity)
            .load(data.iconUrl)
            .cacheStrategy(CacheStrategy.ALL)
            .into(findViewById<MetaImageView>(R.id.im_meta_splash_ad))
        bindAdClickListeners(data)
        reportAdShow(data)
        restartCountDown()
        // After showing, the next ad of the same type is preloaded for a later launch.
        preloadSplashAd()
    }

    fun recordStartTime() {
        // splashStartTime is in the companion, so only the first jump2Main in the process sets it.
        if (splashStartTime <= 0) {
            splashStartTime = System.currentTimeMillis()
        }
    }

    fun setFullscreen() {
        getWindow().getDecorView()
            .setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    }

    fun cancelCountDown() {
        // Clears every pending tick on this handler, not only the countdown runnable.
        if (::handler.isInitialized) {
            handler.removeCallbacksAndMessages(null)
        }
    }

    fun preloadSplashAd() {
        when (adType) {
            1 -> {
                SplashUtil.preloadMetaAd()
            }

            2 -> {
                SplashUtil.preloadTtAd()
            }
        }
    }

    /**
     * The checks run in order: an already running main page, then a new user, then the ad type;
     * each early exit skips the ad entirely.
     */
    fun myCreate() {
        ModulesMgr.get(IRatingModule::class.java)
            .banRatingThisActivity(SplashActivity::class.java.getName())

        launchUri = intent?.data
        // The handler and resumeTime are set before any early return, so jump2Main's
        // cancelCountDown always finds the handler here.
        handler = Handler(Looper.getMainLooper())
        resumeTime = System.currentTimeMillis()
        if (this.isMainActivityAlive) {
            jump2Main(1)
            return
        }

        if (this.isNewUser) {
            jump2Main(2)
            return
        }

        if (LaunchStats.getOpenTimes() < 2) {
            L.d("nemo-splash", "新手保护 不弹广告 直接跳转 openTimes:", LaunchStats.getOpenTimes())
            jump2Main(9)
            return
        }

        this.adType = SplashUtil.getAdType()
        if (this.adType == 0) {
            // With no ad type it waits 300 ms before leaving.
            launch {
                delay(300)
                jump2Main(3)
            }
            return
        }

        SplashUtil.recordShow()

        initView()
    }

    fun showTtSplashAd() {
        val tvAdSkip = findViewById<TextView>(R.id.tv_ad_skip)
        tvAdSkip.setVisibility(View.GONE)
        val imageView: ImageView = findViewById(R.id.im_meta_splash_ad)
        imageView.setVisibility(View.GONE)
        // The countdown doubles as a load timeout: if the TT ad has not shown within four seconds,
        // the last tick calls jump2Main.
        restartCountDown()

        val splashContainer: FrameLayout? = findViewById<FrameLayout>(R.id.splash_container)
        // The !! throws if the layout has no splash_container.
        TtSplashAdLoader.load(
            SPLASH_AD,
            this@SplashActivity,
            splashContainer!!,
            object : TtSplashAdLoader.Listener {
                override fun onShow() {
                    L.d("nemo-splash", "loadTTAd onShow")
                    EventDispatcher.getInstance().publish(SplashAdEvent())
                    // Once the ad is on screen, the SDK's own close or skip callbacks decide when
                    // to leave, not the timer.
                    cancelCountDown()
                }

                override fun onShowClick() {
                    L.d("nemo-splash", "loadTTAd onShowClick")
                    isClicked = true
                    this@SplashActivity.isSspAdClick = true
                    // No jump happens here; the click takes the user away, and onResume does the
                    // jump when they return.
                    cancelCountDown()
                }

                override fun onShowClose() {
                    L.d("nemo-splash", "loadTTAd onShowClose")
                    // After a click, a later close is ignored so the onResume path alone moves on.
                    if (isClicked) {
                        return
                    }

                    isClicked = true
                    L.d("nemo-splash", "loadTTAd onShowClose isClicked:true onAdTimeOver")
                    jump2Main(6)
                }

                override fun onShowError(error: String?) {
                    L.d("nemo-splash", "loadTTAd onShowError $error")
                    // A load or show error leaves at once with tag 4, without waiting for the
                    // timer.
                    jump2Main(4)
                }

                override fun onShowSkip() {
                    L.d("nemo-splash", "loadTTAd onShowSkip")
                    if (isClicked) {
                        return
                    }

                    isClicked = true
                    L.d("nemo-splash", "loadTTAd onShowSkip isClicked:true")
                    jump2Main(5)
                }
            })
        preloadSplashAd()
    }

    override fun getActName(): String {
        return "开屏广告Actvity"
    }

    override fun layoutId(): Int {
        return com.tools.growth.sword.vivo.R.layout.activity_ad_splash
    }

    fun launchGame() {
        // This polls every 100 ms until the game SDK is initialized, in the activity's scope, so it
        // stops once the activity is destroyed.
        launch(Dispatchers.Main) {
            // Each retry is a new launch that calls launchGame again, rather than a loop inside
            // one coroutine.
            if (VestAppDispatch.isGameSDKInit()) {
                L.e("tkw-vest", "SplashActivity onCreate launchGame success")
                VestAppDispatch.startGameMainActivity(this@SplashActivity)
                finish()
            } else {
                delay(100L)
                L.e("tkw-vest", "SplashActivity onCreate launchGame failed")
                launchGame()
            }
        }
    }

    fun restartCountDown() {
        // Resets to the full four seconds before posting the first tick.
        remainingSeconds = AD_COUNT_TIMER
        scheduleCountDown()
    }

    /**
     * True only for the TT ad while the container's first child is visible; an empty container, or
     * any other adType, gives false.
     */
    val isAdShowing: Boolean
        get() {
            if (adType != 2) {
                return false
            }
            val splashContainer: FrameLayout? = findViewById<FrameLayout>(R.id.splash_container)
            if (splashContainer != null) {
                if (splashContainer.getChildCount() > 0 && splashContainer.getChildAt(0) != null) {
                    return splashContainer.getChildAt(0).getVisibility() == View.VISIBLE
                }
            }
            return false
        }

    fun bindAdClickListeners(data: MetaSplashBean) {
        // Skip reports the skip and leaves with tag 8; isClicked keeps a later image tap from
        // acting too.
        findViewById<TextView>(R.id.tv_ad_skip).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (isClicked) {
                    return
                }

                isClicked = true
                reportAdSkip(data)
                jump2Main(8)
            }
        })
        findViewById<MetaImageView>(R.id.im_meta_splash_ad)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    if (isClicked) {
                        return
                    }

                    isClicked = true
                    // Passing the ad's jumpUrl as extra makes jump2Main open the main page and
                    // then the ad's own target.
                    jump2Main(12, extra = data.jumpUrl)
                }
            })
    }

    /**
     * reportAdComplete, reportAdShow and reportAdSkip differ only in event kind; each tags the
     * event with category 4601 and the bean's jumpUrl.
     */
    fun reportAdComplete(data: MetaSplashBean) {
        Analytics
            .kind(EventKinds.splashAdComplete())
            .put(
                ResIdParams.toMap(
                    ResIdBean.newInstance()
                        .setCategoryID(4601)
                        .setParamExtra(data.jumpUrl)
                )
            )
            .send()
    }

    // A launch uri carrying "funId" is handed to the scheme dispatcher; otherwise the main page is opened
    fun jump2Main(tag: Int = -1, delay: Long = 1000, extra: String = "") {
        L.d("nemo-splash", "jump2Main tag:$tag")
        // Each call publishes the event, stamps the start time once, and stops the countdown
        // before choosing a route.
        EventDispatcher.getInstance().publish(SplashAdEvent())
        recordStartTime()
        cancelCountDown()

        launchUri?.run {
            try {
                // A missing funId makes !! throw and a non-numeric one makes toInt throw; both are
                // caught and printed, and control falls through to the main route.
                SchemeDispatcher.dispatch(this.getQueryParameter("funId")!!.toInt(), this)
                // Only this branch uses the delay parameter, finishing after 1000 ms by default
                // and returning before the main route.
                GlobalScope.launch {
                    kotlinx.coroutines.delay(delay)
                    finish()
                }
                return
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // NEW_TASK with CLEAR_TOP and a 0,0 transition opens the main page without animation,
        // passing the referrer on API 22 and up.
        Router.getInstance()
            .build("/main/main")
            .run {
                if (Build.VERSION.SDK_INT >= 22) {
                    withParcelable("referrer", getReferrer())
                }
                // The string template gives the text "null" when there is no launch uri.
                withString("NTeRQWvye18AkPd6G", "${launchUri}")
                    .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .withTransition(0, 0)
                    .navigation(this@SplashActivity)
            }
        // A non-empty extra also opens URI_HEADER plus extra over the main page; a parse or
        // routing failure is printed and ignored.
        if (extra.isNotEmpty()) {
            try {
                Router.getInstance()
                    .build(Uri.parse(URI_HEADER + extra))
                    .withSerializable(
                        "EXTRA_RES_ID",
                        ResIdBean.newInstance()
                            .setCategoryID(4601)
                            .setParamExtra(extra)
                    )
                    .navigation(this@SplashActivity)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Every non-scheme path finishes this activity 50 ms after routing.
        launch {
            kotlinx.coroutines.delay(50)
            finish()
        }
    }

    fun reportAdShow(data: MetaSplashBean) {
        Analytics
            .kind(EventKinds.splashAdShow())
            .put(
                ResIdParams.toMap(
                    ResIdBean.newInstance()
                        .setCategoryID(4601)
                        .setParamExtra(data.jumpUrl)
                )
            )
            .send()
    }

    fun reportAdSkip(data: MetaSplashBean) {
        Analytics
            .kind(EventKinds.splashAdSkip())
            .put(
                ResIdParams.toMap(
                    ResIdBean.newInstance()
                        .setCategoryID(4601)
                        .setParamExtra(data.jumpUrl)
                )
            )
            .send()
    }

    /**
     * Empty and without super, so Back does nothing while the splash is up.
     */
    override fun onBackPressed() {
    }

    companion object {
        /**
         * Passed as the first argument of TtSplashAdLoader.load.
         */
        const val SPLASH_AD = 1201

        /**
         * Seconds the countdown runs, and so how long the image ad shows and how long the TT ad
         * gets to appear.
         */
        const val AD_COUNT_TIMER = 4

        const val SECOND: Long = 1000L

        /**
         * These live in the companion, so they keep their values across SplashActivity instances
         * in the same process.
         */
        var splashStartTime: Long = 0
        var resumeTime: Long = 0
        var mainStartTime: Long = 0

        const val URI_HEADER = "metaapp://233xyx"
    }
}
