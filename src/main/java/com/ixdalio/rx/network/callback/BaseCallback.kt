/*
 * Adapts RxCallback to an OnResponseBaseListener for calls whose body is not needed. A status-0
 * body becomes onSuccess(), and every other outcome becomes onFailure with its code.
 */
package com.ixdalio.rx.network.callback

import com.ixdalio.rx.network.BaseModel
import com.ixdalio.rx.network.Network

/** Hands a plain response to an OnResponseBaseListener. */
class BaseCallback(private val l: Network.OnResponseBaseListener) : RxCallback<BaseModel>() {
    override fun onResponse(model: BaseModel) {
        l.onSuccess()
    }

    override fun onFailure(errorCode: Int, message: String) {
        l.onFailure(errorCode, message)
    }
}
