/*
 * Fans each activity resume out to every registered observer, in the order they registered.
 */
package app.core.util.lifecycle.activity

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import com.meta.common.base.BaseKtActivity

/** Hands each resumed activity, and its name, to the observers. */
object ActivityLifecycleFlow {
    private val resumedObservers = mutableListOf<(AppCompatActivity?, String) -> Unit>()

    fun observeActivityResumed(observer: (AppCompatActivity?, String) -> Unit) {
        resumedObservers.add(observer)
    }

    fun dispatchResumed(activity: Activity) {
        // Activities that are not AppCompat reach observers as null, named by their simple class
        // name.
        val name = (activity as? BaseKtActivity)?.actName ?: activity.javaClass.simpleName
        // Iterates over a copy, so an observer may register another observer during dispatch.
        resumedObservers.toList().forEach { it(activity as? AppCompatActivity, name) }
    }
}
