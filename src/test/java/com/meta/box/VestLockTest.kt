/*
 * Robolectric tests of the vest lock and of the SDK dispatch. They check that the lock status
 * comes from the database row, that checkLock posts the status unless cleared, and that
 * VestDispatchManager gives each registered dispatch one attach, config and create in order. They
 * also check that a failing create leaves the SDK marked as not started, and that GameSdkHelper
 * loads only the SDK classes that exist. Dispatches registered here are removed after each test
 * because the manager's list is shared.
 */
package com.meta.box

import android.app.Application
import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.MutableLiveData
import app.core.module.vest.VestDispatch
import app.core.sdk.GameSdk
import app.core.sdk.GameSdkHelper
import com.meta.box.vest.VestAppDispatch
import com.meta.box.vest.VestLockUtil
import com.meta.lock.constant.LockKV
import com.meta.vest.VestDispatchManager
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VestLockTest {
    /**
     * Records every callback it receives; with failOnCreate it throws only after recording create.
     */
    private class Recording(private val failOnCreate: Boolean = false) : VestDispatch() {
        val calls = mutableListOf<String>()
        override fun dispatchConfig(config: Map<String, String>) { calls += "config ${config["GAME_ORIENTATION"]}" }
        override fun attachBaseContext(base: Context) { calls += "attach" }
        override fun onCreate(application: Application) {
            calls += "create"
            if (failOnCreate) throw IllegalStateException("sdk failed")
        }
    }

    /**
     * GameSdkHelper receives only the class name, so the calls are kept in a list on the
     * companion.
     */
    class PresentSdk : GameSdk {
        override fun init(application: Application, debug: Boolean) { events += "init" }
        override fun onTerminate(application: Application) { events += "terminate" }
        companion object { val events = mutableListOf<String>() }
    }

    private val added = mutableListOf<VestDispatch>()
    private val owner = object : LifecycleOwner {
        override fun getLifecycle() = LifecycleRegistry(this)
    }

    @After
    fun unregister() {
        // Removes this test's dispatches from the shared list so other tests never see them.
        VestDispatchManager.vestApplications.removeAll(added)
    }

    @Test
    fun lockStatusComesFromTheRowElseTheBuildDefault() = runBlocking {
        // Before any row is written the status is true; after that it follows the row, 0 for false
        // and 1 for true.
        assertTrue(VestLockUtil().getLockStatusFromDB())
        setLock(0)
        assertFalse(VestLockUtil().getLockStatusFromDB())
        setLock(1)
        assertTrue(VestLockUtil().getLockStatusFromDB())
    }

    @Test
    fun checkLockPostsAndKeepsTheStatusUnlessCleared() {
        setLock(0)
        val posted = MutableLiveData<Any>()
        // Posts false and also stores it in LockKV.
        VestAppDispatch.checkLock(owner, posted)
        waitFor { posted.value != null }
        assertEquals(false, posted.value)
        assertFalse(LockKV.isLock())

        setLock(1)
        val dropped = MutableLiveData<Any>()
        VestAppDispatch.checkLock(owner, dropped)
        // Clearing right after checkLock stops the post, but LockKV still becomes locked.
        VestAppDispatch.clearNotifyLockStatus()
        waitFor { LockKV.isLock() }
        idleFor(100)
        assertNull(dropped.value)
    }

    @Test
    fun managerGivesConfigBeforeCreateOnceAndForwardsTheLifecycle() {
        val dispatch = Recording().also { added += it }
        VestDispatchManager.register(dispatch)
        // Registering the same dispatch twice must still give only one call of each kind, with
        // config given before create and a GAME_ORIENTATION of 0.
        VestDispatchManager.register(dispatch)
        VestDispatchManager.attachBaseContext(app)
        VestDispatchManager.onCreate(app)
        assertEquals(listOf("attach", "config 0", "create"), dispatch.calls)
        assertTrue(VestDispatchManager.isGameSDKInit())

        // The flag is reset by hand; a dispatch that throws in onCreate must leave it false, and
        // runCatching absorbs any exception that reaches the test.
        VestDispatchManager.isGameSDKInit.set(false)
        VestDispatchManager.register(Recording(failOnCreate = true).also { added += it })
        runCatching { VestDispatchManager.onCreate(app) }
        assertFalse(VestDispatchManager.isGameSDKInit())
    }

    @Test
    fun gameSdkHelperLoadsOnlyThePresentSdks() {
        // A class name that is missing is skipped; the existing SDK is started, and the app's
        // onTerminate is forwarded to it.
        GameSdkHelper.init(app, false, arrayOf("com.meta.absent.GameSDKImpl", PresentSdk::class.java.name))
        app.onTerminate()
        assertEquals(listOf("init", "terminate"), PresentSdk.events)
    }
}
