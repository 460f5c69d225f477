package com.ixdalio.rx.network

/** The {status, message} envelope of every answer; status 0 is success. */
open class BaseResp {
    var status: Int = 0
    var message: String? = null
}
