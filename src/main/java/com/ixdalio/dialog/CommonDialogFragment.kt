/*
 * Shows a two-button AlertDialog whose message and button texts come from the arguments Bundle
 * that a DialogBuilder filled through newInstance. Button taps go to a listener that is set
 * separately.
 */
package com.ixdalio.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/**
 * A confirm dialog with the message and the two buttons of its DialogBuilder; either button
 * closes it and tells the listener.
 */
class CommonDialogFragment : DialogFragment() {
    /**
     * The listener is not in the arguments, so a dialog re-created by the system has none, and its
     * buttons only close it.
     */
    private var listener: OnFragmentInteractionListener? = null

    fun setFragmentInteractionListener(l: OnFragmentInteractionListener) {
        listener = l
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // This throws when the fragment was made without newInstance, since then no arguments are
        // set.
        val args = requireArguments()
        return AlertDialog.Builder(requireContext())
            .setMessage(args.getString("message"))
            .setPositiveButton(args.getString("positive")) { _, _ -> listener?.onDialogPositiveClick() }
            .setNegativeButton(args.getString("negative")) { _, _ -> listener?.onDialogNegativeClick() }
            .create()
    }

    /**
     * It is an open class with empty bodies, so callers override only the click they care about.
     */
    open class OnFragmentInteractionListener {
        open fun onDialogPositiveClick() {}

        open fun onDialogNegativeClick() {}
    }

    companion object {
        @JvmStatic
        fun newInstance(builder: DialogBuilder) = CommonDialogFragment().apply { arguments = builder.args }
    }
}
