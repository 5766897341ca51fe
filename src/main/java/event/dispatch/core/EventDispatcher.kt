/*
 * One shared instance that posts events to the default EventBus for its subscribers.
 */
package event.dispatch.core

import org.greenrobot.eventbus.EventBus

class EventDispatcher private constructor() {
    fun publish(event: Any) = EventBus.getDefault().post(event)

    companion object {
        private val instance = EventDispatcher()

        fun getInstance() = instance
    }
}
