/*
 * The main screen. It stamps the main start time, hands itself to MainHelper, binds the bottom-tab
 * red-dot count and reports boot time; new intents and back presses also go to MainHelper.
 */
package com.meta.box

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.meta.common.base.BaseKtActivity
import com.tools.growth.sword.vivo.R

/**
 * The main page, opened by the splash through the "/main/main" route.
 */
@Route(path = "/main/main")
class MainActivity : BaseKtActivity() {

    override fun layoutId(): Int = R.layout.activity_main

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate, which inflates the layout, so the stamp marks the very start
        // of creation.
        SplashActivity.mainStartTime = System.currentTimeMillis()
        super.onCreate(savedInstanceState)
        MainHelper.initMainActivity(this)
        val redDot = findViewById<TextView>(R.id.tv_tab_red_dot)
        MainHelper.getBottomTabRedDot().observe(this) { count ->
            redDot.text = count.toString()
            // A count of zero or less hides the dot; a count of 3, for example, shows "3".
            redDot.visibility = if (count > 0) View.VISIBLE else View.GONE
        }
        val referrer = intent.getParcelableExtra<Uri>("referrer")?.toString() ?: ""
        // Passes true only on a fresh start, not when the activity is recreated from saved state;
        // the referrer is empty when the intent carries none.
        MainHelper.showAppBootTime(savedInstanceState == null, false, referrer, javaClass.name)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        MainHelper.handleIntent(this, intent)
    }

    override fun onBackPressed() {
        MainHelper.backToHome(this)
    }
}
