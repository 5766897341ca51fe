// Stand-in for the TT ad network's SDK: no network; [fill] says whether it has an ad to show.
package lib.app.common.adsdk

import android.content.Context

object TtAdSdk {
    var initialized = false
        private set
    var fill = true

    fun init(context: Context) {
        initialized = true
    }

    fun preload(context: Context) {}
}
