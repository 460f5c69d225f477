/*
 * Wraps the favorite and config-sync endpoints. Each method builds the Gson service on the default
 * base URL, enqueues the call, and passes RxCallback's outcome to the listener as onSuccess or
 * onFailure. Favorite changes report bare success, while syncConfig hands over the whole model.
 */
package com.ixdalio.rx.network.app

import com.ixdalio.rx.network.BaseModel
import com.ixdalio.rx.network.Network
import com.ixdalio.rx.network.callback.BaseCallback
import com.ixdalio.rx.network.callback.RxCallback
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

object ApiApp {
    interface App {
        @FormUrlEncoded
        @POST("app/addFavor")
        fun addFavor(@Field("login_name") loginName: String, @Field("id") id: String, @Field("type") type: String): Call<BaseModel>

        @FormUrlEncoded
        @POST("app/removeFavor")
        fun removeFavor(@Field("login_name") loginName: String, @Field("id") id: String, @Field("type") type: String): Call<BaseModel>

        @GET("app/syncConfig")
        fun syncConfig(@Query("login_name") loginName: String): Call<SyncConfigModel>
    }

    /**
     * 收藏
     */
    fun addFavor(loginName: String, id: String, type: String, l: Network.OnResponseBaseListener) {
        // BaseCallback drops the body, so a status-0 answer becomes onSuccess() alone.
        Network.load(App::class.java).addFavor(loginName, id, type).enqueue(BaseCallback(l))
    }

    /**
     * 取消收藏
     */
    fun removeFavor(loginName: String, id: String, type: String, l: Network.OnResponseBaseListener) {
        Network.load(App::class.java).removeFavor(loginName, id, type).enqueue(BaseCallback(l))
    }

    /**
     * 同步配置: the user's token and platform.
     */
    fun syncConfig(loginName: String, l: Network.OnResponseModelListener<SyncConfigModel>) {
        // On status 0 the listener gets the model with its token and platform; this method does
        // not store the token.
        Network.load(App::class.java).syncConfig(loginName).enqueue(object : RxCallback<SyncConfigModel>() {
            override fun onResponse(model: SyncConfigModel) {
                l.onSuccess(model)
            }

            // errorCode is the HTTP code, the nonzero status, or -1 when the call failed.
            override fun onFailure(errorCode: Int, message: String) {
                l.onFailure(errorCode, message)
            }
        })
    }
}
