package com.ixdalio.rx.network.callback

import com.ixdalio.rx.network.BaseResp
import com.ixdalio.rx.network.Network
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * A body with status 0 goes to onResponse(model); another status to onFailure(status, message); an HTTP error to
 * onFailure(its code, ..), a refusal that the model can't be read from to onFailure(status, message) and a call that
 * failed to onFailure(-1, ..).
 */
abstract class RxCallback<T> : Callback<T> {
    abstract fun onResponse(model: T)

    abstract fun onFailure(errorCode: Int, message: String)

    override fun onResponse(call: Call<T>, response: Response<T>) {
        val body = response.body()
        when {
            body == null -> onFailure(response.code(), "服务器错误 ${response.code()} ${response.message()}")
            body is BaseResp && body.status != 0 -> onFailure(body.status, body.message ?: "")
            else -> onResponse(body)
        }
    }

    override fun onFailure(call: Call<T>, t: Throwable) {
        if (t is Network.RefusedException) onFailure(t.status, t.message ?: "")
        else onFailure(-1, "网络连接失败 ${t.message ?: t.javaClass.simpleName}")
    }
}
