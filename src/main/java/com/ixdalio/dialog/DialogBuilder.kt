package com.ixdalio.dialog

import android.os.Bundle

/**
 * The message and button texts of a CommonDialogFragment.
 */
class DialogBuilder {
    internal val args = Bundle()

    fun setMessage(message: String) = apply { args.putString("message", message) }

    fun setPositiveText(text: String) = apply { args.putString("positive", text) }

    fun setNegativeText(text: String) = apply { args.putString("negative", text) }
}
