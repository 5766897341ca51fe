/*
 * Holds the application context, which MyApp.onCreate sets; reading it earlier throws.
 */
package com.meta.common.base

import android.content.Context

object LibApp {
    lateinit var context: Context
}
