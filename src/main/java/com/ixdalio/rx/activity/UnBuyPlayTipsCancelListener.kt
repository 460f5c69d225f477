/*
 * Dismisses the dialog whose button was tapped and does nothing else.
 */
package com.ixdalio.rx.activity

import android.content.DialogInterface

internal class UnBuyPlayTipsCancelListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
    }
}
