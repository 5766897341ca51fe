/*
 * Helpers for the loader: reading and writing text and JSON files, a POST that returns the body, a
 * download to a file, a zip check and tagged loggers. It also has a delayed runner that uses one
 * shared worker thread.
 */
package com.meta.loader

import android.os.Handler
import android.os.Looper
import android.util.Log
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors
import java.util.zip.ZipFile
import org.json.JSONObject

private val worker = Executors.newSingleThreadExecutor()

fun File.readFile(): String = readText()

fun File.readFileText(): String = readFile()

fun File.readJsonFile(): JSONObject = JSONObject(readFileText())

fun writeJsonFile(json: JSONObject, file: File) {
    file.parentFile?.mkdirs()
    file.writeText(json.toString())
}

/** Runs [block] on a worker thread after [delayMs]. */
fun runDelayed(delayMs: Long, block: () -> Unit) {
    // The delay is counted on the main looper, then the block moves to the single worker, so
    // delayed blocks run one at a time in the order they fire.
    Handler(Looper.getMainLooper()).postDelayed({ worker.execute(block) }, delayMs)
}

private fun open(url: String) = (URL(url).openConnection() as HttpURLConnection).apply {
    connectTimeout = 15_000
    readTimeout = 15_000
}

/** POSTs [params] form-encoded; the response body, or null on failure. */
fun String.requestJson(params: String): String? = try {
    val conn = open(this)
    conn.requestMethod = "POST"
    conn.doOutput = true
    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
    conn.outputStream.use { it.write(params.toByteArray()) }
    // Any status but 200, such as 204 or 500, gives null, just as a thrown exception does.
    if (conn.responseCode == 200) conn.inputStream.bufferedReader().use { it.readText() } else null
} catch (e: Exception) {
    null
}

fun String?.toJson(): JSONObject? = this?.let {
    try {
        JSONObject(it)
    } catch (e: Exception) {
        null
    }
}

/** Saves the body at this url to [file]; false when the server does not answer 200. */
fun String.downloadFile(file: File): Boolean {
    val conn = open(this)
    // Network and file exceptions are not caught here; they reach the caller.
    if (conn.responseCode != 200) return false
    file.parentFile?.mkdirs()
    conn.inputStream.use { input -> file.outputStream().use { input.copyTo(it) } }
    return true
}

fun isZipValid(file: File): Boolean = try {
    // An unreadable archive and an empty archive both count as invalid.
    ZipFile(file).use { it.size() > 0 }
} catch (e: Exception) {
    false
}

class Logger(private val tag: String) {
    fun i(vararg msg: Any?) {
        Log.i(tag, msg.joinToString(" "))
    }

    fun e(vararg msg: Any?) {
        Log.e(tag, msg.joinToString(" "))
    }
}

fun createLogger(tag: String) = Logger(tag)
