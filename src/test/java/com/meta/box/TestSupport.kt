/*
 * Shared helpers for the Robolectric tests: the application context, ways to drive the main
 * looper, launching an activity by hand, reading started intents and analytics log lines, and
 * writing the bottom-tabs lock row.
 */
package com.meta.box

import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.os.Looper
import com.meta.lock.utils.LockDBUtil
import com.meta.lock.utils.LockUtil
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

val app get() = RuntimeEnvironment.getApplication()

/** Runs the main looper and lets background work go on until [done], for at most 10 s. */
fun waitFor(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    // Each pass sleeps in real time so background threads can run, then runs what they posted to
    // the main looper; the assertion ends the wait after 10 real seconds.
    while (!done()) {
        assertTrue("timed out", System.currentTimeMillis() < end)
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idle()
    }
}

/**
 * Moves the paused looper's fake clock forward and runs every task due by then, without waiting in
 * real time.
 */
fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms))

/** Starts the activity that [intent] names, or that the manifest resolves it to. */
fun launch(intent: Intent): Activity {
    // An explicit component wins; otherwise the manifest is asked, and !! fails when nothing
    // matches.
    val name = intent.component?.className ?: app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name
    @Suppress("UNCHECKED_CAST")
    val type = Class.forName(name) as Class<Activity>
    return Robolectric.buildActivity(type, intent).setup().get()
}

/**
 * Removes and returns the oldest started intent not yet taken, or null when there is none.
 */
fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

fun events(): List<String> = ShadowLog.getLogsForTag("Analytics").map { it.msg }

/**
 * The value 5 is SQLiteDatabase.CONFLICT_REPLACE, so writing again replaces a conflicting row
 * instead of failing; use closes the database.
 */
fun setLock(status: Int) = LockDBUtil.openDatabase().use {
    it.insertWithOnConflict("lock_info", null, ContentValues().apply {
        put("key", LockUtil.KEY_LOCK_BOTTOM_TABS)
        put("status", status)
        put("value", "")
        put("version", 1)
    }, 5)
}
