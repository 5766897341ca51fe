/*
 * The app module's contract: build time, default protocol params, and crash, red-dot and boot-time
 * reporting.
 */
package com.meta.router.interfaces

interface IAppModule {
    fun buildTime(): String
    fun getProtocolDefaultConfigParams(): String
    fun onHappenCrash(first: Boolean)
    fun updateBottomTabRedDot(unReadCount: Int)
    fun reportBootTime(isFirstLoad: Boolean, isForeground: Boolean, referrer: String, className: String)
}
