/*
 * Factories for splash-ad events; each call returns a new Event.
 */
package lib.app.track.event.kind

import com.meta.analytics.Event

object EventKinds {
    fun splashAdShow() = Event("splashAdShow")
    fun splashAdSkip() = Event("splashAdSkip")
    fun splashAdComplete() = Event("splashAdComplete")
}
