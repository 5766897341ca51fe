/*
 * Ties the app to the vest game. VestAppDispatch reads the lock status in the background and
 * forwards game start and SDK state to VestDispatchManager. WebGameDispatch keeps the config it is
 * dispatched and starts WebGameActivity from it, and WebGameActivity loads the game url in a
 * WebView.
 */
package com.meta.box.vest

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import app.core.module.vest.VestDispatch
import com.meta.lock.constant.LockKV
import com.meta.vest.VestDispatchManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object VestAppDispatch {
    /**
     * The live data of the latest checkLock. It is volatile because callers set it while the
     * main-thread block reads it.
     */
    @Volatile
    private var notifyTarget: MutableLiveData<Any>? = null

    /** Reads the lock status off the main thread, keeps it in LockKV and posts it to [liveData]. */
    fun checkLock(owner: LifecycleOwner, liveData: MutableLiveData<Any>) {
        notifyTarget = liveData
        GlobalScope.launch(Dispatchers.IO) {
            val status = VestLockUtil().getLockStatusFromDB()
            LockKV.setLock(status)
            withContext(Dispatchers.Main) {
                // Posts only if no later checkLock or clearNotifyLockStatus has replaced the
                // target, so an old or cleared observer never gets a stale result; LockKV is
                // written either way.
                if (notifyTarget === liveData) liveData.value = status
            }
        }
    }

    fun clearNotifyLockStatus() {
        notifyTarget = null
    }

    fun isGameSDKInit(): Boolean = VestDispatchManager.isGameSDKInit()

    fun startGameMainActivity(context: Context) = VestDispatchManager.startGameMainActivity(context)
}

/** The vest game: a web game whose url and orientation come from the dispatched config. */
object WebGameDispatch : VestDispatch() {
    private var config: Map<String, String> = emptyMap()

    override fun dispatchConfig(config: Map<String, String>) {
        this.config = config
    }

    override fun startGameMainActivity(context: Context) {
        val intent = Intent(context, WebGameActivity::class.java)
            .putExtra("url", config["WEB_GAME_URL"])
            .putExtra("orientation", config["GAME_ORIENTATION"]?.toIntOrNull() ?: 0)
        // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK, or
        // startActivity throws.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}

class WebGameActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = intent.getIntExtra("orientation", 0)
        val webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        setContentView(webView)
        // Without a url, the activity stays on an empty WebView.
        webView.loadUrl(intent.getStringExtra("url") ?: return)
    }
}
