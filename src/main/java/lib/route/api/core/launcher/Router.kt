/*
 * A path-to-activity router. register maps a path to an activity class, build starts a Postcard
 * that fills an Intent, and navigation resolves the path and starts the activity. A single shared
 * instance holds all the routes.
 */
package lib.route.api.core.launcher

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Parcelable
import java.io.Serializable

/** Starts the activity registered for a path. */
class Router private constructor() {
    private val routes = HashMap<String, Class<out Activity>>()

    fun register(path: String, activity: Class<out Activity>) {
        routes[path] = activity
    }

    fun build(path: String) = Postcard(path, Intent())

    /**
     * The uri's path is the lookup key, so a uri with no path looks up the empty string; the uri
     * itself stays on the intent as its data.
     */
    fun build(uri: Uri) = Postcard(uri.path ?: "", Intent().setData(uri))

    inner class Postcard(private val path: String, private val intent: Intent) {
        private var transition: Pair<Int, Int>? = null

        fun withParcelable(key: String, value: Parcelable?) = apply { intent.putExtra(key, value) }
        fun withString(key: String, value: String?) = apply { intent.putExtra(key, value) }
        fun withSerializable(key: String, value: Serializable?) = apply { intent.putExtra(key, value) }
        // Replaces any flags set earlier rather than adding to them.
        fun withFlags(flags: Int) = apply { intent.flags = flags }
        fun withTransition(enterAnim: Int, exitAnim: Int) = apply { transition = enterAnim to exitAnim }

        fun navigation(context: Context) {
            val activity = routes[path] ?: throw IllegalArgumentException("No page for $path")
            context.startActivity(intent.setClass(context, activity))
            // Applied only when the context is an Activity; any other context ignores the
            // transition.
            transition?.let { (context as? Activity)?.overridePendingTransition(it.first, it.second) }
        }
    }

    companion object {
        private val instance = Router()

        fun getInstance() = instance
    }
}
