/*
 * Cache choices for ImageLoader; when none is set, nothing is cached.
 */
package lib.image.load.engine.cache

enum class CacheStrategy {
    /** Keep the decoded image in memory. */
    ALL,
}
