// Stand-in for the GeTui push service: it keeps the push switch, the notification icon and the
// intents handed to it, and sends nothing.
package com.meta.getuipush

import android.content.Context
import android.content.Intent

object MetaGeTuiHelper {
    var isPushOn = false
        private set
    var notificationIcon = 0
        private set
    val handledIntents = mutableListOf<Intent>()

    fun turnOnPush() {
        isPushOn = true
    }

    fun turnOffPush() {
        isPushOn = false
    }

    fun setNotificationIcon(icon: Int) {
        notificationIcon = icon
    }

    fun release() {
        isPushOn = false
        handledIntents.clear()
    }

    fun handleIntent(context: Context, intent: Intent) {
        handledIntents.add(intent)
    }
}
