/*
 * Routes a scheme uri by its path through Router, passing funId as a string. It starts the page in
 * a new task because it launches from the application context.
 */
package lib.app.scheme.dispatch

import android.content.Intent
import android.net.Uri
import com.meta.common.base.LibApp
import lib.route.api.core.launcher.Router

object SchemeDispatcher {
    /** Opens the page that [uri]'s path routes to, with [funId]; throws for an unknown page. */
    fun dispatch(funId: Int, uri: Uri) {
        Router.getInstance().build(uri)
            .withString("funId", funId.toString())
            .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .navigation(LibApp.context)
    }
}
