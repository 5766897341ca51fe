/*
 * Event kinds for the hotfix request, download and zip-check steps, plus a one-thread queue for
 * sending them.
 */
package com.meta.loader.constant

import com.meta.analytics.Analytics
import com.meta.analytics.Event
import java.util.concurrent.Executors

object HotfixEvent {
    val EVENT_HOTFIX_REQUEST_STARTUP = Event("hotfix_request_startup")
    val EVENT_HOTFIX_REQUEST_COMPLETE = Event("hotfix_request_complete")
    val EVENT_HOTFIX_DOWNLOAD_STARTUP = Event("hotfix_download_startup")
    val EVENT_HOTFIX_DOWNLOAD_COMPLETE = Event("hotfix_download_complete")
    val EVENT_HOTFIX_DOWNLOAD_ZIP_CHECK = Event("hotfix_download_zip_check")

    private val queue = Executors.newSingleThreadExecutor()

    /** Sends the events in the order given, off the caller's thread. */
    fun sendByQueue(builder: Analytics.Builder) {
        // A destroy that happens before the queued task runs drops the event, because send checks
        // the flag only then.
        queue.execute { builder.send() }
    }
}
