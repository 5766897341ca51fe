/*
 * An event is named by its kind. builder() or kind() starts a Builder that gathers params in
 * insertion order, and send checks the shared destroyed flag before it logs.
 */
package com.meta.analytics

import android.util.Log

class Event(val kind: String) {
    fun builder() = Analytics.Builder(this)
}

/** Records each event sent, with its params, in the log under the tag "Analytics". */
object Analytics {
    /**
     * Volatile, so a destroy on one thread stops sends on every other thread.
     */
    @Volatile
    private var destroyed = false

    fun kind(event: Event) = Builder(event)

    fun kit() = this

    /** Nothing is sent after this. */
    fun destroy() {
        destroyed = true
    }

    class Builder(private val event: Event) {
        private val params = LinkedHashMap<String, Any?>()

        fun put(key: String, value: Any?) = apply { params[key] = value }

        fun put(map: Map<String, Any?>) = apply { params.putAll(map) }

        fun send() {
            if (!destroyed) Log.i("Analytics", "${event.kind} $params")
        }
    }
}
