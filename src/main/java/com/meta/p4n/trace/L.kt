/*
 * Debug and error logging under the tag L, with the arguments joined by spaces.
 */
package com.meta.p4n.trace

import android.util.Log

object L {
    fun d(vararg msg: Any?) {
        Log.d("L", msg.joinToString(" "))
    }

    fun e(vararg msg: Any?) {
        Log.e("L", msg.joinToString(" "))
    }
}
