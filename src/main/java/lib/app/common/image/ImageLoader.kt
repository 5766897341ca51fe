/*
 * A per-request builder. from creates it, load and cacheStrategy set its options, and into fetches
 * on IO and sets the bitmap on the main thread. preload fills a shared memory cache, and every
 * fetch checks that cache first.
 */
package lib.app.common.image

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.widget.ImageView
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import lib.image.load.engine.cache.CacheStrategy

/** Fetches and decodes an image off the main thread and shows it in a view. */
class ImageLoader private constructor(val context: Context) {
    private var url: String? = null
    private var strategy: CacheStrategy? = null

    fun load(url: String?) = apply { this.url = url }

    fun cacheStrategy(strategy: CacheStrategy) = apply { this.strategy = strategy }

    fun into(view: ImageView) {
        val url = url ?: return
        GlobalScope.launch(Dispatchers.Main) {
            // Only CacheStrategy.ALL keeps the decoded bitmap; without it, the image is fetched
            // but not stored.
            val bitmap = withContext(Dispatchers.IO) { fetch(url, strategy == CacheStrategy.ALL) }
            // A failed fetch or decode leaves the view unchanged, for example still showing its
            // placeholder.
            if (bitmap != null) view.setImageBitmap(bitmap)
        }
    }

    companion object {
        private val memory = HashMap<String, Bitmap>()

        fun from(context: Context) = ImageLoader(context)

        /** Fetches the image into the memory cache. */
        fun preload(url: String?) {
            url ?: return
            GlobalScope.launch(Dispatchers.IO) { fetch(url, true) }
        }

        /**
         * Cache reads and writes lock on the map because fetches run on several IO threads.
         */
        private fun fetch(url: String, cache: Boolean): Bitmap? = synchronized(memory) { memory[url] }
            ?: try {
                URL(url).openStream().use { BitmapFactory.decodeStream(it) }
                    ?.also { if (cache) synchronized(memory) { memory[url] = it } }
            } catch (e: Exception) {
                null
            }
    }
}
