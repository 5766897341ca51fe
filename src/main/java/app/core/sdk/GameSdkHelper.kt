/*
 * Loads game SDKs by class name, initialises each one and keeps it in one shared instance, so a
 * later onTerminate reaches them all. SDKs added by earlier init calls stay in the list, so
 * passing the same name twice registers it twice.
 */
package app.core.sdk

import android.app.Application

/** A channel's game SDK, loaded by class name. */
interface GameSdk {
    fun init(application: Application, debug: Boolean)
    fun onTerminate(application: Application)
}

class GameSdkHelper private constructor() {
    private val sdks = mutableListOf<GameSdk>()

    fun onTerminate(application: Application) = sdks.forEach { it.onTerminate(application) }

    companion object {
        private val instance = GameSdkHelper()

        fun getInstance() = instance

        /** Initializes those of the named SDK classes that are present. */
        fun init(application: Application, debug: Boolean, names: Array<String>) {
            for (name in names) {
                val type = try {
                    Class.forName(name)
                } catch (e: ClassNotFoundException) {
                    // A name with no class on the classpath is skipped quietly.
                    continue
                }
                // The class needs an accessible no-argument constructor and must implement
                // GameSdk; otherwise this throws and the remaining names are not loaded.
                val sdk = type.getDeclaredConstructor().newInstance() as GameSdk
                sdk.init(application, debug)
                instance.sdks.add(sdk)
            }
        }
    }
}
