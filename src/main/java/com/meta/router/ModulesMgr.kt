/*
 * Maps interface classes to their implementations. Registering the same interface again replaces
 * the entry, and get throws for an interface never registered.
 */
package com.meta.router

/** Module implementations, registered by the application and looked up by their interface. */
object ModulesMgr {
    private val modules = HashMap<Class<*>, Any>()

    fun <T : Any> register(type: Class<T>, module: T) {
        modules[type] = module
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> get(type: Class<T>): T = modules[type] as T? ?: throw IllegalStateException("No module for $type")
}
