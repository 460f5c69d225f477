/*
 * Handles password change, user info and saving user categories, each through the Gson service on
 * the default base URL. RxCallback's outcome becomes listener calls. updatePassword hands on only
 * userInfo, info the whole model with platforms and rules URL, and saveUserTitle bare success.
 * Retrofit leaves a null login name or user id out of the request.
 */
package com.ixdalio.rx.network.user

import android.content.Context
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

object ApiUser {
    interface User {
        @FormUrlEncoded
        @POST("user/updatePassword")
        fun updatePassword(
            @Field("login_name") loginName: String?,
            @Field("old_password") oldPwd: String,
            @Field("new_password") newPwd: String
        ): Call<UserModel>

        @GET("user/info")
        fun info(@Query("login_name") loginName: String?): Call<UserModel>

        @FormUrlEncoded
        @POST("user/saveTitle")
        fun saveTitle(@Field("user_id") userId: String?, @Field("title") title: String): Call<BaseModel>
    }

    /**
     * 修改密码: the listener gets the user as the server now has it.
     */
    fun updatePassword(loginName: String?, oldPwd: String, newPwd: String, l: Network.OnResponseModelListener<UserModel.UserInfoModel>) {
        Network.load(User::class.java).updatePassword(loginName, oldPwd, newPwd).enqueue(object : RxCallback<UserModel>() {
            override fun onResponse(model: UserModel) {
                // userInfo may be null, and then onSuccess receives null.
                l.onSuccess(model.userInfo)
            }

            override fun onFailure(errorCode: Int, message: String) {
                l.onFailure(errorCode, message)
            }
        })
    }

    /**
     * 用户信息
     */
    fun info(loginName: String?, l: Network.OnResponseModelListener<UserModel>) {
        // On status 0 the whole model is passed on, even when userInfo or platformIds are null.
        Network.load(User::class.java).info(loginName).enqueue(object : RxCallback<UserModel>() {
            override fun onResponse(model: UserModel) {
                l.onSuccess(model)
            }

            override fun onFailure(errorCode: Int, message: String) {
                l.onFailure(errorCode, message)
            }
        })
    }

    /**
     * 保存用户类别: title holds the chosen categories, each followed by "|".
     */
    fun saveUserTitle(context: Context, userId: String?, title: String, l: Network.OnResponseBaseListener) {
        // The title string is sent unchanged as one form field.
        Network.load(User::class.java).saveTitle(userId, title).enqueue(BaseCallback(l))
    }
}
