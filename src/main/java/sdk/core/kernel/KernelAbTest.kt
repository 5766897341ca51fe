/*
 * Reads the kernel AB version from the kernel_ab preferences file through the shared application
 * context.
 */
package sdk.core.kernel

import com.meta.common.base.LibApp

object KernelAbTest {
    /** The kernel's AB version from the settings, empty when none is set. */
    fun getVersion(): String = LibApp.context.getSharedPreferences("kernel_ab", 0).getString("version", "") ?: ""
}
