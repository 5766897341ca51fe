/*
 * Holds the process-wide current user id, which is empty until set. @Volatile makes a write seen
 * at once by other threads.
 */
package sdk.core.util

object UserInfo {
    @Volatile
    private var userId = ""

    fun getUserId(): String = userId

    fun setUserId(id: String) {
        userId = id
    }
}
