/*
 * Build flags, where DEBUG is a compile-time constant fixed at false.
 */
package sdk.core.config.build

object BuildConfig {
    const val DEBUG = false
}
