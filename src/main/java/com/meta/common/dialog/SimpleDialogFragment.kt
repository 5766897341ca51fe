/*
 * A chainable dialog fragment. Each setter returns the fragment itself, and the stored layout,
 * click blocks and cancel flags take effect only when the view and the dialog are created.
 */
package com.meta.common.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment

/**
 * A dialog showing one layout; each view given to [onViewClick] runs its block and closes it.
 */
class SimpleDialogFragment : DialogFragment() {
    /**
     * Zero until setLayoutRes is called, and inflating zero throws, so set a layout before showing
     * the dialog.
     */
    private var layoutRes = 0
    private var touchOutsideCancel = true
    private var backCancel = true
    /**
     * Keyed by view id, so a second block for the same id replaces the first.
     */
    private val clicks = LinkedHashMap<Int, () -> Unit>()

    fun setLayoutRes(layoutRes: Int) = apply { this.layoutRes = layoutRes }

    fun cancelable(cancelable: Boolean) = apply { isCancelable = cancelable }

    fun canceledOnTouchOutside(cancel: Boolean) = apply { touchOutsideCancel = cancel }

    fun backCancelable(cancel: Boolean) = apply { backCancel = cancel }

    fun onViewClick(id: Int, block: () -> Unit) = apply { clicks[id] = block }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(layoutRes, container, false)
        clicks.forEach { (id, block) ->
            view.findViewById<View>(id).setOnClickListener {
                block()
                dismiss()
            }
        }
        return view
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        super.onCreateDialog(savedInstanceState).apply {
            setCanceledOnTouchOutside(touchOutsideCancel)
            // Returning true consumes the key, so back is swallowed only when backCancel is false;
            // every other key, and back while backCancel is true, goes on to the default handling.
            setOnKeyListener { _, keyCode, _ -> keyCode == KeyEvent.KEYCODE_BACK && !backCancel }
        }

    companion object {
        fun newInstance() = SimpleDialogFragment()
    }
}
