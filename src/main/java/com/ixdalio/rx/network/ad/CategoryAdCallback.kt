/*
 * Adapts RxCallback for AdResp to two lambdas: a response passes only adList to success, and a
 * failure forwards its error code and message.
 */
package com.ixdalio.rx.network.ad

import com.ixdalio.rx.network.callback.RxCallback

class CategoryAdCallback(private val success: (List<Ad>) -> Unit,private val failure:(Int,String)->Unit): RxCallback<AdResp>() {
    override fun onResponse(model: AdResp) {
        success.invoke(model.adList)
    }

    override fun onFailure(errorCode: Int, message: String) {
        failure.invoke(errorCode,message)
    }
}
