/*
 * Sets the positive button's click handler of the activity's verification-code dialog once the
 * dialog is shown. This replaces the default handler, so the dialog stays open on empty input and
 * shows a hint instead. Trimmed, non-empty text goes to submitVerificationCode.
 */
package com.ixdalio.rx.activity

import android.content.DialogInterface
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText
import com.ixdalio.rx.R

internal class VerificationDialogShowListener(
    private val activity: TaoCourseInfoActivity,
    private val verificationCodeEditText: AppCompatEditText
): DialogInterface.OnShowListener {

    override fun onShow(dialog: DialogInterface?) {
        // An AlertDialog creates its buttons only when it is shown, so the listener is attached
        // here and not when the dialog is built.
        activity.verificationCodeDialog?.getButton(AlertDialog.BUTTON_POSITIVE)?.setOnClickListener {
            val content = verificationCodeEditText.text?.trim().toString()
            if(content.isEmpty()) {
                Toast.makeText(activity, R.string.please_fill_verification, Toast.LENGTH_SHORT).show()
            } else {
                activity.submitVerificationCode(content)
            }
        }
    }
}
