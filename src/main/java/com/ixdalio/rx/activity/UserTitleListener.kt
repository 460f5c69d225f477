/*
 * Turns a failed title save into a toast; a successful one stays silent.
 */
package com.ixdalio.rx.activity

import android.content.Context
import com.ixdalio.rx.network.Network
import com.ixdalio.rx.utils.ToastUtils

/** Callback of ApiUser.saveUserTitle: a failure shows its message. */
class UserTitleListener(private val context: Context) : Network.OnResponseBaseListener {
    override fun onSuccess() {
    }

    /**
     * The status code is not shown; the user sees only the server's message.
     */
    override fun onFailure(status: Int, message: String) {
        ToastUtils.showToast(context, message)
    }

    override fun onError(message: String) {
        ToastUtils.showToast(context, message)
    }
}
