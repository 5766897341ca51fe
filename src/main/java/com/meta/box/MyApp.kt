/*
 * Starts the process in three steps. attachBaseContext stamps the start time and hands the base
 * context to vest dispatch, with WebGameDispatch registered first. onCreate sets the shared
 * context, registers the modules, the main route and activity tracking, then runs vest onCreate
 * and push. onTerminate passes through to vest dispatch.
 */
package com.meta.box

import android.app.Application
import android.content.Context
import app.module.AppModule
import com.meta.box.vest.WebGameDispatch
import com.meta.common.base.LibApp
import com.meta.common.utils.ActivityManager
import com.meta.login.GuestLoginModule
import com.meta.router.ModulesMgr
import com.meta.router.interfaces.IAppModule
import com.meta.router.interfaces.business.login.ILoginModule
import com.meta.router.interfaces.business.rating.IRatingModule
import com.meta.router.interfaces.business.rating.RatingModule
import com.meta.vest.VestDispatchManager
import lib.route.api.core.launcher.Router

/**
 * The application: joins the modules, the routes, the activity tracking and the vest game
 * dispatch.
 */
class MyApp : Application() {

    override fun attachBaseContext(base: Context) {
        appStartTime = System.currentTimeMillis()
        super.attachBaseContext(base)
        VestDispatchManager.register(WebGameDispatch)
        VestDispatchManager.attachBaseContext(base)
    }

    override fun onCreate() {
        super.onCreate()
        // Must come before the lines below, because settings helpers such as LockKV and
        // AppToggleControl read LibApp.context, and a read before it is set throws.
        LibApp.context = this
        ModulesMgr.register(IAppModule::class.java, AppModule())
        ModulesMgr.register(ILoginModule::class.java, GuestLoginModule())
        ModulesMgr.register(IRatingModule::class.java, RatingModule())
        // Without this registration, navigating to the main path throws IllegalArgumentException.
        Router.getInstance().register("/main/main", MainActivity::class.java)
        ActivityManager.init(this)
        VestDispatchManager.onCreate(this)
        MainHelper.initPush()
    }

    override fun onTerminate() {
        super.onTerminate()
        VestDispatchManager.onTerminate(this)
    }

    companion object {
        var appStartTime: Long = 0
    }
}
