/*
 * Posts a comment, or lists the comments of a target and type, through the Gson service on the
 * default base URL. Each method enqueues its call and passes RxCallback's outcome to the listener.
 * add reports bare success, and list hands on the model's list. Failures go to onFailure with the
 * status, the HTTP code, or -1 when the call failed.
 */
package com.ixdalio.rx.network.comment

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

object ApiComment {
    interface Comment {
        @FormUrlEncoded
        @POST("comment/add")
        fun add(
            @Field("login_name") loginName: String,
            @Field("nick_name") nickName: String,
            @Field("target_id") targetId: String,
            @Field("type") type: String,
            @Field("content") content: String
        ): Call<BaseModel>

        @GET("comment/list")
        fun list(@Query("target_id") targetId: String, @Query("type") type: String): Call<CommentListModel>
    }

    /**
     * 发表评论
     */
    fun add(loginName: String, nickName: String, targetId: String, type: String, content: String, l: Network.OnResponseBaseListener) {
        // All five values travel as form fields, and the nick name is sent alongside the login
        // name.
        Network.load(Comment::class.java).add(loginName, nickName, targetId, type, content).enqueue(BaseCallback(l))
    }

    /**
     * 评论列表, newest first
     */
    fun list(targetId: String, type: String, l: Network.OnResponseListListener<CommentModel>) {
        Network.load(Comment::class.java).list(targetId, type).enqueue(object : RxCallback<CommentListModel>() {
            override fun onResponse(model: CommentListModel) {
                // Every field of CommentListModel has a default, so an answer without a list field
                // reaches the listener as an empty list.
                l.onSuccess(model.list)
            }

            override fun onFailure(errorCode: Int, message: String) {
                l.onFailure(errorCode, message)
            }
        })
    }
}
