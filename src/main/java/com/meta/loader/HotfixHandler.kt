/*
 * Polls the server for one module's hotfix package, downloads it into the module root and records
 * which URL and content were accepted. requestHotfix computes a delay from the saved timestamp and
 * cooldown, then schedules a request outside debug builds. Its finally block saves the new state
 * and calls requestHotfix again, so the checks repeat forever. applyAutoHotfix downloads under a
 * lock shared by all instances, checks the zip and only then writes the info file. getPluginApk
 * hands out the zip only while that record still matches the file on disk.
 */
package com.meta.loader

import android.text.TextUtils
import com.meta.analytics.Analytics
import com.meta.analytics.Event
import com.meta.loader.constant.HotfixEvent
import com.meta.p4n.delegate.ValueGet
import java.io.File
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import sdk.core.analytics.event.kernel.KernelEvents
import sdk.core.config.build.BuildConfig
import sdk.core.kernel.KernelAbTest
import sdk.core.util.UserInfo

class HotfixHandler(
    private val moduleName: String,
    moduleRoot: File,
    getHotfixKey: () -> String,
) {

    /**
     * The state file holds "timestamp" (the last check) and "cd" (the cooldown in ms). The info
     * file holds "url" and "hash" for the last accepted zip.
     */
    private val stateFile = File(moduleRoot, "l2t.r5t.t2e")
    private val zipFile = File(moduleRoot, "p4n.h4x")
    private val infoFile = File(moduleRoot, "p4n.h4x.i2o")
    /**
     * Lazy, so the supplied key function runs at most once, on first use.
     */
    private val hotfixKeyLazy = lazy(getHotfixKey)

    /**
     * Gives "unknown" when the zip is missing or unreadable.
     */
    fun getLocalHash(): String = runCatching { zipFile.readFileText() }.getOrDefault("unknown")
    fun getLastTimestamp(): Long = runCatching { JSONObject(stateFile.readFile()).getLong("timestamp") }.getOrDefault(0L)
    /**
     * When the file is absent or unparseable, timestamp 0 makes delta huge, so the first check
     * waits only the 15 s minimum.
     */
    fun loadState(): JSONObject = runCatching { stateFile.readJsonFile() }.getOrDefault(
        JSONObject().apply {
            put("timestamp", 0L)
            put("cd", DEFAULT_COOLDOWN_MS)
        }
    )

    fun loadInfo(): JSONObject = runCatching { infoFile.readJsonFile() }.getOrDefault(
        JSONObject().apply {
            put("url", "unknown")
            put("hash", "unknown")
        }
    )

    fun requestHotfix() {
        val now = System.currentTimeMillis()
        val state = loadState()
        val lastTime = invokeSafelyWithDefault({ state.getLong(it) }, "timestamp", 0L)
        val hotfixCd = invokeSafelyWithDefault({ state.getLong(it) }, "cd", DEFAULT_COOLDOWN_MS)
        val delta = now - lastTime
        // Example with cd = 1 h: a check 20 min ago gives a 40 min wait, and a check 2 h ago gives
        // 15 s.
        val wait = maxOf(MIN_WAIT_MS, hotfixCd - delta)
        LOG.i("wait:", wait, "lastDelta:", delta)
        if (!BuildConfig.DEBUG) {
            runDelayed(wait) {
                // Stays -1 when the request fails or throws, so saveState keeps the previously
                // stored cooldown.
                var cd = -1L
                try {
                    var url = "${ValueGet.invoke("getRequestPrefix") as String}/hotfix/module/getInfo"
                    // Hashed before any kernel switch, so url_hash always describes the getInfo
                    // URL, even when getInfoKernel is called.
                    val urlHash = url.hashCode()
                    var args = "appVersion=2.49.11.42&module=$moduleName&key=${getHotfixKey()}&userId=${UserInfo.getUserId()}"
                    // the kernel module also reports its AB version and asks a separate endpoint
                    if (moduleName == "a00.x4i.p2h.api") {
                        val v = KernelAbTest.getVersion()
                        if (!TextUtils.isEmpty(v)) {
                            Analytics.kind(KernelEvents.getVersionEvent())
                                .put("kernelVersion", v)
                                .send()
                            args += "&kernelABVersion=$v"
                            url = "${ValueGet.invoke("getRequestPrefix") as String}/hotfix/module/getInfoKernel"
                        }
                    }
                    LOG.i("url:", url)
                    LOG.i("args:", args)
                    LOG.i("url hash:", urlHash)
                    HotfixEvent.sendByQueue(
                        buildEventBuilder(HotfixEvent.EVENT_HOTFIX_REQUEST_STARTUP).put("url_hash", urlHash)
                    )
                    val json = url.requestJson(params = args).toJson()
                    val builder =
                        buildEventBuilder(HotfixEvent.EVENT_HOTFIX_REQUEST_COMPLETE).put("url_hash", urlHash)
                    if (json != null) {
                        // The server's cooldown becomes the gap to the next check, because the
                        // next requestHotfix sees delta near 0.
                        cd = invokeSafelyWithDefault({ json.getLong(it) }, "cd", DEFAULT_COOLDOWN_MS)
                        builder.put("succeeded", true)
                            .put("code", invokeSafelyWithDefault({ json.getInt(it) }, "return_code", 404))
                            .put("cd", cd)
                        applyAutoHotfix(json)
                    } else {
                        LOG.e("request failed:", url)
                        builder.put("succeeded", false)
                    }
                    HotfixEvent.sendByQueue(builder)
                } finally {
                    saveState(cd)
                    // schedule the next check
                    requestHotfix()
                }
            }
        }
    }

    fun getPluginApk(): File? {
        val info = loadInfo()
        val hash = invokeSafely({ info.getString(it) }, "hash")
        // Gives the zip only when the recorded hash equals what readFileText gives for the zip
        // right now.
        return if (hash == getLocalHash()) zipFile else null
    }

    private fun buildEventBuilder(event: Event): Analytics.Builder {
        return event.builder().addCommonParams()
    }

    /**
     * Tags every hotfix event with the module and the hotfix key.
     */
    fun Analytics.Builder.addCommonParams(): Analytics.Builder {
        return put("module", moduleName).put("hotfix_key", getHotfixKey())
    }

    private fun applyAutoHotfix(hotfixJson: JSONObject) {
        val code = invokeSafelyWithDefault({ hotfixJson.getInt(it) }, "return_code", 404)
        LOG.i("h4x", hotfixJson)
        // Anything but 200, or a missing data or url field, ends here without touching any file.
        if (code != 200) return
        val data = invokeSafely({ hotfixJson.getJSONObject(it) }, "data") ?: return
        val url = invokeSafely({ data.getString(it) }, "url") ?: return
        val info = loadInfo()
        // Skips the download when this URL is already recorded and the zip on disk is unchanged.
        if (invokeSafely({ info.getString(it) }, "url") == url &&
            invokeSafely({ info.getString(it) }, "hash") == getLocalHash()
        ) {
            LOG.i("no need to download again", url)
            return
        }
        // LOCK sits in the companion object, so downloads are serialized across all handlers. A
        // thrown download error is reported and then rethrown.
        synchronized(LOCK) {
            HotfixEvent.sendByQueue(buildEventBuilder(HotfixEvent.EVENT_HOTFIX_DOWNLOAD_STARTUP))
            val start = System.currentTimeMillis()
            val result = try {
                url.downloadFile(zipFile)
            } catch (e: Throwable) {
                HotfixEvent.sendByQueue(
                    buildEventBuilder(HotfixEvent.EVENT_HOTFIX_DOWNLOAD_COMPLETE)
                        .put("succeeded", false)
                        .put("time_cost_ms", System.currentTimeMillis() - start)
                )
                LOG.i("download", "failed", zipFile)
                throw e
            }
            HotfixEvent.sendByQueue(
                buildEventBuilder(HotfixEvent.EVENT_HOTFIX_DOWNLOAD_COMPLETE)
                    .put("succeeded", result)
                    .put("time_cost_ms", System.currentTimeMillis() - start)
            )
            LOG.i("download", if (result) "ok" else "failed", zipFile)
            if (!result) return
        }
        // Checked outside the lock. An invalid zip leaves the info file as it was.
        val valid = isZipValid(zipFile)
        if (!valid) {
            LOG.e("invalid zip", zipFile)
        }
        HotfixEvent.sendByQueue(
            buildEventBuilder(HotfixEvent.EVENT_HOTFIX_DOWNLOAD_ZIP_CHECK)
                .put("valid", valid)
        )
        if (!valid) return
        // The info is written only after a valid download, and its hash is read back from the
        // saved zip.
        val newInfo = JSONObject()
        newInfo.put("url", url)
        newInfo.put("hash", zipFile.readFileText())
        writeJsonFile(newInfo, infoFile)
    }

    private fun saveState(cd: Long) {
        val state = loadState()
        state.put("timestamp", System.currentTimeMillis())
        // A cooldown of -1 or 0 leaves the stored one in place; only the timestamp always changes.
        if (cd > 0L) {
            state.put("cd", cd)
        }
        writeJsonFile(state, stateFile)
    }

    fun <T> invokeSafely(getter: (String) -> T, key: String): T? {
        return invokeSafelyWithDefault(getter, key, null)
    }

    /**
     * Catches any Throwable, including a missing JSON key or a wrong value type, and returns the
     * default instead.
     */
    private fun <T> invokeSafelyWithDefault(getter: (String) -> T, key: String, default: T): T {
        return try {
            getter(key)
        } catch (e: Throwable) {
            default
        }
    }

    private fun getHotfixKey(): String = hotfixKeyLazy.value

    companion object {
        private val LOG = createLogger("hotfix-handler")
        private val DEFAULT_COOLDOWN_MS = TimeUnit.HOURS.toMillis(1L)
        private val MIN_WAIT_MS = TimeUnit.SECONDS.toMillis(15L)
        /**
         * A single monitor shared by every HotfixHandler instance.
         */
        private val LOCK = Any()
    }
}
