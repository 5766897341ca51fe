/*
 * Build constants: the default API base url and the app's package name.
 */
package com.meta.config

object LibBuildConfig {
    const val BASE_URL_NEW = "https://api.app.example"
    const val APP_PACKAGE_NAME = "com.tools.growth.sword.vivo"
}
