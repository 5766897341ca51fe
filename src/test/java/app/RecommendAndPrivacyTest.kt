/*
 * Robolectric tests for the recommended-games adapter and the privacy link span. The first test
 * hosts a bare list fragment in MainActivity and gives the adapter three entries, one with an icon
 * served by a local HTTP server. It then checks row names, icon loading, which taps are reported
 * and the attach and detach callbacks. The second test checks that the span forwards a click only
 * while AgreementSpans has a listener, and checks the colours it draws with.
 */
package app

import android.graphics.Color
import android.os.Bundle
import android.text.TextPaint
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.recommend.adapter.RecommendGameAdapter
import app.span.AgreementSpans
import app.span.PrivacyLinkSpan
import com.meta.box.MainActivity
import com.meta.box.app
import com.meta.box.idleFor
import com.meta.box.waitFor
import com.meta.home.recommend.bean.RecommendGamesEntity.DataBeanX.DataBean
import com.meta.widget.img.MetaImageView
import com.sun.net.httpserver.HttpServer
import com.tools.growth.sword.vivo.R
import java.io.File
import java.net.InetSocketAddress
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RecommendAndPrivacyTest {
    /**
     * The fragment's view is only a vertical RecyclerView, kept in recycler so the adapter can be
     * set after the fragment is added; recycler is unset until onCreateView has run.
     */
    class ListFragment : Fragment() {
        lateinit var recycler: RecyclerView
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?) =
            RecyclerView(requireContext()).apply { layoutManager = LinearLayoutManager(context) }.also { recycler = it }
    }

    @Test
    fun gamesShowAndReportClicksAttachesAndDetaches() {
        // The path is resolved against the working directory, so the tests must run from the
        // module root.
        val png = File("src/main/res/mipmap/ic_launcher.png").readBytes()
        // Port 0 lets the system pick a free port, which the icon URL later reads back from
        // server.address.port.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // Every path gets the same PNG with status 200 and its exact length, so any icon name
        // loads.
        server.createContext("/") { it.sendResponseHeaders(200, png.size.toLong()); it.responseBody.use { b -> b.write(png) } }
        server.start()
        val fragment = ListFragment()
        val host = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // commitNow runs onCreateView at once, so fragment.recycler is set before the adapter is
        // attached below.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val clicks = mutableListOf<String>()
        val shown = mutableListOf<String>()
        // Each report packs the name, the adapter position and three ResIdBean fields into one
        // string, so one list comparison checks the whole report.
        val adapter = RecommendGameAdapter(fragment) { game, position, res ->
            clicks += "${game.displayName} $position ${res.categoryID} ${res.param1} ${res.source}"
        }
        adapter.setOnAttachListener { game, position, res, rank -> shown += "attach ${game.displayName} $position ${res.param1} $rank" }
        adapter.setOnDetachListener { game, position -> shown += "detach ${game.displayName} $position" }
        // A has a package, isSpec 1 and a reachable icon; Nothing has only a name; C has only a
        // cdnUrl.
        adapter.setData(listOf(
            DataBean(packageName = "com.game.a", isSpec = 1, displayName = "A", iconUrl = "http://127.0.0.1:${server.address.port}/a.png"),
            DataBean(displayName = "Nothing"),
            DataBean(cdnUrl = "http://cdn/c", displayName = "C"),
        ))
        fragment.recycler.adapter = adapter
        // Advancing the paused main looper lets layout bind all three rows.
        idleFor(10)
        // The !! fails the test if any of the three positions was not laid out.
        val rows = (0 until 3).map { fragment.recycler.findViewHolderForAdapterPosition(it)!!.itemView }
        assertEquals(listOf("A", "Nothing", "C"), rows.map { it.findViewById<TextView>(R.id.item_app_name).text.toString() })
        val icon = rows[0].findViewById<MetaImageView>(R.id.item_app_icon)
        val placeholder = icon.drawable
        // The icon counts as loaded once its drawable is a different object from the one set at
        // bind time; waitFor keeps the looper running while the image loads in the background.
        waitFor { icon.drawable !== placeholder }
        // A row with no icon URL must still show some drawable.
        assertNotNull(rows[1].findViewById<MetaImageView>(R.id.item_app_icon).drawable)
        server.stop(0)

        // A is tapped twice with no idle in between, then Nothing is tapped, and C only after one
        // second. Only two reports are expected: the second A tap and the Nothing tap give none.
        // The expected strings show param1 as position plus one (0 to 1, 2 to 3), and source is 1
        // for A and 0 for C.
        rows[0].performClick()
        rows[0].performClick()
        rows[1].performClick()
        idleFor(1000)
        rows[2].performClick()
        assertEquals(listOf("A 0 3701 1 1", "C 2 3701 3 0"), clicks)

        // Removing the adapter detaches the bound rows. The expected list has attach calls only
        // for A and C, where param1 equals the position and rank is the position plus one, and the
        // detach calls come in reverse order, C before A.
        fragment.recycler.adapter = null
        assertEquals(listOf("attach A 0 0 1", "attach C 2 2 3", "detach C 2", "detach A 0"), shown)
    }

    @Test
    fun privacyLinkCallsTheListenerWhenSet() {
        val span = PrivacyLinkSpan()
        val view = TextView(app)
        // With no listener set, the click must do nothing and must not throw.
        AgreementSpans.linkClickListener = null
        span.onClick(view)
        val links = mutableListOf<Pair<Int, String>>()
        // After the listener is set, one click gives exactly one type and url pair, with type 2.
        AgreementSpans.linkClickListener = { type, url -> links += type to url }
        span.onClick(view)
        assertEquals(listOf(2 to "https://cdn.app.example/1608470094522_936.html"), links)
        // On a fresh TextPaint, updateDrawState must set both the text colour and a white
        // background colour.
        val paint = TextPaint().also { span.updateDrawState(it) }
        assertEquals(listOf(Color.parseColor("#FF5000"), Color.WHITE), listOf(paint.color, paint.bgColor))
    }
}
