/*
 * Looks up a named value in host_values and returns whatever type was stored; it gives null when
 * the name is absent, except for the request prefix.
 */
package com.meta.p4n.delegate

import com.meta.common.base.LibApp
import com.meta.config.LibBuildConfig

/**
 * Values handed in by name, kept in the settings "host_values"; "getRequestPrefix" (the server
 * base) falls back to [LibBuildConfig.BASE_URL_NEW].
 */
object ValueGet {
    fun invoke(name: String): Any? = LibApp.context.getSharedPreferences("host_values", 0).all[name]
        ?: if (name == "getRequestPrefix") LibBuildConfig.BASE_URL_NEW else null
}
