/*
 * Runs a block, then prints and swallows any Throwable it throws, including Errors.
 */
package com.meta.common.ext

inline fun tryCatch(block: () -> Unit) {
    try {
        block()
    } catch (e: Throwable) {
        e.printStackTrace()
    }
}
