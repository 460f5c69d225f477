/*
 * Lists a user's messages of one type, and marks one message read, through the Gson service on the
 * default base URL. list hands the model's list to onSuccess, and read reports bare success. Every
 * other outcome goes to onFailure with the status or HTTP code from RxCallback.
 */
package com.ixdalio.rx.network.message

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

object ApiMessage {
    interface Message {
        @GET("message/list")
        fun list(@Query("login_name") loginName: String, @Query("type") type: String): Call<MessageListModel>

        @FormUrlEncoded
        @POST("message/read")
        fun read(@Field("login_name") loginName: String, @Field("id") id: String): Call<BaseModel>
    }

    /**
     * 消息列表, newest first
     */
    fun list(loginName: String, type: String, l: Network.OnResponseListListener<MessageModel>) {
        Network.load(Message::class.java).list(loginName, type).enqueue(object : RxCallback<MessageListModel>() {
            override fun onResponse(model: MessageListModel) {
                // The list may be null; MessageHandlerCallback replaces null with an empty list.
                l.onSuccess(model.list)
            }

            override fun onFailure(errorCode: Int, message: String) {
                l.onFailure(errorCode, message)
            }
        })
    }

    /**
     * 标记已读
     */
    fun read(loginName: String, id: String, l: Network.OnResponseBaseListener) {
        // A status-0 answer becomes a bare onSuccess().
        Network.load(Message::class.java).read(loginName, id).enqueue(BaseCallback(l))
    }
}
