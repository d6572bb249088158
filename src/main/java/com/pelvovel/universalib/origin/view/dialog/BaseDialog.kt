package com.pelvovel.universalib.origin.view.dialog

import android.content.Context
import android.content.ContextWrapper
import android.content.DialogInterface
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

/**
 * Base of the dialogs. Subclasses build their Dialog in onCreateDialog, name their fragment tag
 * in getTagName and may give a window width in getViewWidth (applied in onStart). show(host)
 * adds the dialog under its tag. The buttons of a subclass call actionPositiveClick /
 * actionNegativeClick, which report to the OnDialogButtonListener.
 */
abstract class BaseDialog : DialogFragment() {

    interface OnDialogButtonListener {
        fun onPositive(baseDialog: BaseDialog)

        /** By default the negative button just closes the dialog. */
        fun onNegative(baseDialog: BaseDialog) {
            baseDialog.dismissIfAdded()
        }
    }

    interface OnDialogListener {
        /** Called when the dialog has gone. */
        fun onDismiss() {
        }
    }

    /**
     * Plain fields, not saved: a dialog the system recreates after a configuration change has no
     * listeners.
     */
    private var buttonListener: OnDialogButtonListener? = null
    private var dialogListener: OnDialogListener? = null

    /** The fragment tag the dialog is added under. */
    abstract fun getTagName(): String

    /** The window width in px, or 0 to keep the width the dialog has. */
    open fun getViewWidth(): Int = 0

    /**
     * Shows the dialog in the activity behind [context]. With [onlyOne], nothing is shown while a
     * dialog with the same tag is there. Returns this dialog either way.
     */
    fun show(context: Context?, onlyOne: Boolean = true): BaseDialog {
        // A context with no FragmentActivity behind it shows nothing.
        findActivity(context)?.let { show(it.supportFragmentManager, onlyOne) }
        return this
    }

    /** Shows the dialog as a child of [fragment]; see show(Context, Boolean). */
    fun show(fragment: Fragment, onlyOne: Boolean = true): BaseDialog {
        // A fragment that is not added has no usable child manager, so nothing is shown.
        if (fragment.isAdded) {
            show(fragment.childFragmentManager, onlyOne)
        }
        return this
    }

    private fun show(manager: FragmentManager, onlyOne: Boolean) {
        // This instance is never added a second time, to this or another manager.
        if (isAdded) return
        val tag = getTagName()
        // One that is going (dismissed, its removal not yet run) no longer counts.
        val there = manager.findFragmentByTag(tag)
        // isShowing is null when the fragment is not a DialogFragment or its dialog is not built
        // yet; those block too. Only an existing, non-showing dialog lets a new one in.
        if (onlyOne && there != null && (there as? DialogFragment)?.dialog?.isShowing != false) return
        // Added like DialogFragment.show, but a dialog asked for after onSaveInstanceState still
        // appears instead of throwing.
        manager.beginTransaction().add(this, tag).commitAllowingStateLoss()
    }

    private fun findActivity(context: Context?): FragmentActivity? {
        var current = context
        while (current != null) {
            if (current is FragmentActivity) return current
            // A context that is neither a FragmentActivity nor a wrapper ends the search with
            // null.
            current = (current as? ContextWrapper)?.baseContext ?: return null
        }
        return null
    }

    override fun onStart() {
        super.onStart()
        // MATCH_PARENT is -1, not 0, so the full-width subclasses get their width applied here.
        val width = getViewWidth()
        val window = dialog?.window
        if (window != null && width != 0) {
            // Reassigning the attributes makes the window apply the new width.
            window.attributes = window.attributes.also { it.width = width }
        }
    }

    fun setOnDialogButtonListener(listener: OnDialogButtonListener?): BaseDialog {
        buttonListener = listener
        return this
    }

    /** The same as setOnDialogButtonListener (callers use both names). */
    fun setOnDialogButtonListener_2(listener: OnDialogButtonListener?): BaseDialog =
        setOnDialogButtonListener(listener)

    fun setOnDialogListener(listener: OnDialogListener?): BaseDialog {
        dialogListener = listener
        return this
    }

    /** The positive button: reports to the listener, then closes the dialog. */
    fun actionPositiveClick() {
        buttonListener?.onPositive(this)
        // Runs after onPositive, so the listener sees the dialog still open.
        dismissIfAdded()
    }

    /** The negative button: reports to the listener (which closes the dialog by default). */
    fun actionNegativeClick() {
        val listener = buttonListener
        if (listener != null) {
            // A custom onNegative replaces the default close; it must dismiss the dialog itself if
            // the dialog should go.
            listener.onNegative(this)
        } else {
            dismissIfAdded()
        }
    }

    internal fun dismissIfAdded() {
        if (isAdded) {
            dismiss()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs however the dialog closes (a button, Back or dismiss), after the fragment's own
        // handling.
        dialogListener?.onDismiss()
    }
}
