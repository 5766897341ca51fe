// Stand-in for the TT ad network's splash ad: shows one plain placeholder ad in the container.
// A tap on it calls onShowClick, its skip word onShowSkip, and its own timer onShowClose.
package lib.app.ad.splash.tt

import android.app.Activity
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import lib.app.common.adsdk.TtAdSdk

/**
 * Reports onShowError unless TtAdSdk is initialized and has fill; otherwise it adds a placeholder
 * view, reports onShow, and after SHOW_MS reports onShowClose only if the view is still attached.
 */
object TtSplashAdLoader {
    const val SHOW_MS = 3000L

    interface Listener {
        fun onShow()
        fun onShowClick()
        fun onShowClose()
        fun onShowError(error: String?)
        fun onShowSkip()
    }

    fun load(slot: Int, activity: Activity, container: ViewGroup, listener: Listener) {
        if (!TtAdSdk.initialized || !TtAdSdk.fill) {
            listener.onShowError("no ad for slot $slot")
            return
        }
        val ad = FrameLayout(activity)
        ad.setBackgroundColor(Color.rgb(0x1E, 0x5A, 0xA8))
        ad.addView(TextView(activity).apply {
            text = "AD $slot"
            textSize = 32f
            setTextColor(Color.WHITE)
            gravity = Gravity.CENTER
        }, FrameLayout.LayoutParams(-1, -1))
        val skip = TextView(activity).apply {
            text = "Skip"
            setTextColor(Color.WHITE)
            setBackgroundColor(Color.BLACK)
            setPadding(24, 12, 24, 12)
            setOnClickListener { listener.onShowSkip() }
        }
        ad.addView(skip, FrameLayout.LayoutParams(-2, -2, Gravity.TOP or Gravity.END))
        ad.setOnClickListener { listener.onShowClick() }
        container.addView(ad, ViewGroup.LayoutParams(-1, -1))
        listener.onShow()
        Handler(Looper.getMainLooper()).postDelayed({ if (ad.parent != null) listener.onShowClose() }, SHOW_MS)
    }
}
