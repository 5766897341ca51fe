/*
 * Sends application lifecycle calls to every registered VestDispatch and starts the game SDKs.
 * onCreate first sends a fixed config map to each dispatch, then starts GameSdkHelper with the
 * listed SDK classes, then runs each dispatch's onCreate. Dispatches registered after onCreate
 * miss all three steps. onTerminate reaches only the GameSdkHelper instance.
 */
package com.meta.vest

import android.app.Application
import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.concurrent.atomic.AtomicBoolean
import app.core.module.vest.VestDispatch
import app.core.module.vest.VestLifecycle
import app.core.sdk.GameSdkHelper

object VestDispatchManager : VestLifecycle {
    /**
     * Because this is a set, registering the same dispatch twice keeps one entry, so it is called
     * once per event.
     */
    @JvmField
    val vestApplications: MutableSet<VestDispatch> = mutableSetOf()
    @JvmField
    val isGameSDKInit = AtomicBoolean(false)

    private val gson: Gson by lazy { Gson() }


    // 需要进行单独初始化的游戏SDK
    @JvmField
    val GAME_SDK_IMPL = arrayOf(
        "com.meta.oppogamesdk.OppoGameSDKImpl",
        "com.meta.vivogamesdk.VivoGameSDKImpl",
        "com.meta.migamesdk.MiGameSDKImpl",
    )

    fun register(dispatch: VestDispatch) {
        vestApplications.add(dispatch)
    }

    override fun startGameMainActivity(context: Context) {
        vestApplications.forEach { it.startGameMainActivity(context) }
    }

    override fun attachBaseContext(base: Context) {
        vestApplications.forEach { it.attachBaseContext(base) }
    }

    override fun isGameSDKInit(): Boolean {
        return isGameSDKInit.get()
    }

    override fun onCreate(application: Application) {
        dispatchConfigMap()

        // 初始化游戏SDK
        GameSdkHelper.init(application, false, GAME_SDK_IMPL)

        // 游戏SDK初始化后才初始化其他渠道服务
        vestApplications.forEach { it.onCreate(application) }
        // This is set only after every dispatch's onCreate returns, so isGameSDKInit() reports
        // true only once channel services have started too.
        isGameSDKInit.set(true)
    }

    private fun dispatchConfigMap() {
        val map: Map<String, String>? = gson.fromJson(
            "{\"WEB_GAME_URL\":\"http://cdn.game.example/web/index.html\",\"GAME_ORIENTATION\":\"0\"}",
            object : TypeToken<Map<String, String>>() {}.type
        )
        // If parsing yields null, each dispatch gets an empty map instead.
        vestApplications.forEach { it.dispatchConfig(map ?: LinkedHashMap<String, String>()) }
    }

    override fun onTerminate(application: Application) {
        GameSdkHelper.getInstance().onTerminate(application)
    }
}
