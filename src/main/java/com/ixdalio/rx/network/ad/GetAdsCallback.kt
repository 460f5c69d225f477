/*
 * Turns RxCallback for AdsResp into two lambdas, forwarding ads to success and the error code plus
 * message to failure; failure comes first in the constructor.
 */
package com.ixdalio.rx.network.ad

import com.ixdalio.rx.network.callback.RxCallback

class GetAdsCallback(val failure: (errorCode: Int, message: String) -> Unit, val success: (List<Ad>) -> Unit) : RxCallback<AdsResp>() {
    override fun onFailure(errorCode: Int, message: String) {
        failure.invoke(errorCode, message)
    }

    override fun onResponse(model: AdsResp) {
        success.invoke(model.ads)
    }
}
