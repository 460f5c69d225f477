/*
 * Keeps the signed-in user's login name, id and nickname in the private "user" preferences file
 * and reads each back, with a missing key read as "". A user counts as signed in only while the
 * stored login name is non-empty, so saving a blank loginName leaves isLogin false.
 */
package com.ixdalio.rx.utils

import android.content.Context
import com.ixdalio.rx.network.user.UserModel

/**
 * The signed-in user, kept in SharedPreferences. Every getter gives "" when nobody is signed in.
 */
object UserManager {
    private fun prefs(context: Context) = context.getSharedPreferences("user", Context.MODE_PRIVATE)

    fun isLogin(context: Context): Boolean = getLoginName(context).isNotEmpty()

    fun getLoginName(context: Context): String = prefs(context).getString("login_name", null) ?: ""

    fun getUserId(context: Context): String = prefs(context).getString("user_id", null) ?: ""

    fun getNickName(context: Context): String = prefs(context).getString("nick_name", null) ?: ""

    fun setUser(context: Context, user: UserModel.UserInfoModel) {
        // apply() updates the in-memory preferences at once and writes the file in the background,
        // so getters called right after already see the new user.
        prefs(context).edit()
            .putString("login_name", user.loginName)
            .putString("user_id", user.userId)
            .putString("nick_name", user.nickName)
            .apply()
    }
}
