/*
 * Starts the app the way the launcher does and follows it to the screen it lands on. The MAIN and
 * LAUNCHER intent is resolved through the manifest, and the test polls for the first activity the
 * splash starts. That activity is then launched by hand, because Robolectric does not start
 * activities from startActivity. A new install must land on WebGameActivity with its WebView
 * loaded. The names of both classes and every visible text are printed.
 */
package com.meta.box

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import com.meta.box.vest.WebGameActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The start command: launches the app as the manifest says and prints the screen it lands on. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun newInstallLandsOnTheGamePage() {
        // setPackage keeps resolution inside this app, so launch() picks the manifest's launcher
        // activity.
        val splash = launch(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName))
        var started: Intent? = null
        // The splash starts the next screen asynchronously; nextStarted removes the intent from
        // the queue, so the lambda stores it.
        waitFor { started = nextStarted(); started != null }
        val screen = launch(started!!)
        println("Started ${splash.javaClass.name}, landed on ${screen.javaClass.name}")
        texts(screen.window.decorView).forEach { println("  shows: $it") }
        assertEquals(WebGameActivity::class.java, screen.javaClass)
        assertEquals("http://cdn.game.example/web/index.html", shadowOf(screen.window.decorView.findWebView()).lastLoadedUrl)
    }

    /**
     * Searches depth first in child order and returns the first WebView found, or null if there is
     * none.
     */
    private fun View.findWebView(): WebView? = this as? WebView
        ?: (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).findWebView() } }

    /**
     * A WebView adds its last loaded URL and its children are not searched. A TextView, which
     * includes buttons, adds its text only when it is shown and not empty. Any other leaf view
     * adds nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is WebView -> listOf("web page ${shadowOf(view).lastLoadedUrl}")
        is TextView -> if (view.isShown && view.text.isNotEmpty()) listOf(view.text.toString()) else emptyList()
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
