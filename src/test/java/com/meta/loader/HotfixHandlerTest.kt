/*
 * Tests HotfixHandler against a local HTTP server. The server answers each path from the replies
 * map, returns 500 for any other path, and records the path and body of every request. The base
 * URL is stored as getRequestPrefix in host_values. Each handler gets a new temporary folder and
 * the key key1. The tests cover the 15 s delay before the first request, the info request and the
 * zip download, the saved state and cooldown, a zip that fails its check, failed requests and the
 * kernel module's own endpoint.
 */
package com.meta.loader

import com.meta.box.app
import com.meta.box.events
import com.meta.box.idleFor
import com.meta.box.waitFor
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.nio.file.Files
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.junit.After
import sdk.core.util.UserInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class HotfixHandlerTest {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val replies = mutableMapOf<String, ByteArray>()
    private val requests = mutableListOf<String>()
    private val base get() = "http://127.0.0.1:${server.address.port}"
    /**
     * An in-memory zip holding a single one-byte classes.dex entry, which passes the handler's zip
     * check.
     */
    private val zip = ByteArrayOutputStream().also { ZipOutputStream(it).use { z -> z.putNextEntry(ZipEntry("classes.dex")); z.write(1) } }.toByteArray()

    @Before
    fun serve() {
        server.createContext("/") { exchange ->
            val path = exchange.requestURI.path
            // Synchronised because the server's threads add to the list while the test reads it.
            synchronized(requests) { requests += "$path ${exchange.requestBody.readBytes().decodeToString()}" }
            val body = replies[path]
            // A length of -1 tells HttpServer to send no body.
            exchange.sendResponseHeaders(if (body == null) 500 else 200, body?.size?.toLong() ?: -1)
            exchange.responseBody.use { if (body != null) it.write(body) }
        }
        server.start()
        app.getSharedPreferences("host_values", 0).edit().putString("getRequestPrefix", base).commit()
    }

    @After
    fun stop() = server.stop(0)

    /**
     * A reply with return_code 200, a cooldown of 7,200,000 ms and a download URL on this server.
     */
    private fun info(path: String) = "{\"return_code\":200,\"cd\":7200000,\"data\":{\"url\":\"$base$path\"}}".toByteArray()
    private fun requestCount() = synchronized(requests) { requests.size }
    private fun handler(module: String) = HotfixHandler(module, Files.createTempDirectory("module").toFile()) { "key1" }

    @Test
    fun checkDownloadsAndRecordsTheHotfixThenWaitsForTheCooldown() {
        replies["/hotfix/module/getInfo"] = info("/fix.zip")
        replies["/fix.zip"] = zip
        val handler = handler("game.module")
        handler.requestHotfix()
        // Nothing is requested during the first 14 s; the request starts by 15 s.
        idleFor(14_000)
        assertEquals(0, requestCount())
        idleFor(1_000)
        waitFor { handler.loadState().getLong("cd") == 7_200_000L }
        assertEquals(handler.loadState().getLong("timestamp"), handler.getLastTimestamp())
        // The info request sends appVersion, module, key and userId as a form body; the zip is
        // then fetched with an empty body.
        assertEquals(listOf("/hotfix/module/getInfo appVersion=2.49.11.42&module=game.module&key=key1&userId=${UserInfo.getUserId()}", "/fix.zip "), requests)
        assertEquals("$base/fix.zip", handler.loadInfo().getString("url"))
        assertTrue(handler.getPluginApk()!!.readBytes().contentEquals(zip))
        waitFor { events().any { it.startsWith("hotfix_download_zip_check {module=game.module, hotfix_key=key1, valid=true}") } }
        // url_hash can be negative, so the pattern allows a minus sign.
        assertTrue(events().any { it.matches(Regex("hotfix_request_complete \\{module=game.module, hotfix_key=key1, url_hash=-?\\d+, succeeded=true, code=200, cd=7200000}")) })

        // No further request in the next minute; after the cooldown of 7,200,000 ms a third
        // getInfo request runs, and the log notes that the zip need not be downloaded again.
        idleFor(60_000)
        assertEquals(2, requestCount())
        idleFor(7_200_000)
        waitFor { ShadowLog.getLogsForTag("hotfix-handler").any { it.msg.startsWith("no need to download again") } }
        assertEquals(3, requestCount())
        assertTrue(requests[2].startsWith("/hotfix/module/getInfo"))
    }

    @Test
    fun invalidZipRecordsNothingAndFailedRequestsAreReported() {
        replies["/hotfix/module/getInfo"] = info("/bad.zip")
        replies["/bad.zip"] = "not a zip".toByteArray()
        val handler = handler("game.module")
        handler.requestHotfix()
        idleFor(15_000)
        waitFor { events().any { it.contains("valid=false") } }
        // The zip fails its check, so the stored URL stays unknown and no plugin APK is kept.
        assertEquals("unknown", handler.loadInfo().getString("url"))
        assertNull(handler.getPluginApk())

        // With no replies left, every path gets 500 and the request is reported with
        // succeeded=false.
        replies.clear()
        handler("other.module").requestHotfix()
        idleFor(15_000)
        waitFor { events().any { it.matches(Regex("hotfix_request_complete \\{module=other.module, .*succeeded=false}")) } }
    }

    @Test
    fun kernelModuleAsksWithItsAbVersion() {
        // The kernel module asks getInfoKernel and appends the AB version, v7 here, to the body;
        // it also logs kernel_version with that version.
        app.getSharedPreferences("kernel_ab", 0).edit().putString("version", "v7").commit()
        replies["/hotfix/module/getInfoKernel"] = "{\"return_code\":404}".toByteArray()
        handler("a00.x4i.p2h.api").requestHotfix()
        idleFor(15_000)
        waitFor { requestCount() == 1 }
        assertTrue(requests[0], requests[0].startsWith("/hotfix/module/getInfoKernel ") && requests[0].endsWith("&kernelABVersion=v7"))
        assertTrue(events().contains("kernel_version {kernelVersion=v7}"))
    }
}
