/*
 * Creates a new analytics event named kernel_version on every call.
 */
package sdk.core.analytics.event.kernel

import com.meta.analytics.Event

object KernelEvents {
    fun getVersionEvent() = Event("kernel_version")
}
