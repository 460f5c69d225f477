package com.ixdalio.rx.utils

import android.content.Context

class PreferenceUtils(context: Context) {
    private val sp = context.getSharedPreferences("rx_preferences", Context.MODE_PRIVATE)

    /** Whether downloads may run over mobile data. */
    val canUse3gDownload: Boolean
        get() = sp.getBoolean("can_use_3g_download", false)

    val token: String?
        get() = sp.getString("token", null)

    /** The user categories chosen on first start, null until chosen. */
    var userTags: String?
        get() = sp.getString("user_tags", null)
        set(value) = sp.edit().putString("user_tags", value).apply()

    fun saveCanUse3gDownload(b: Boolean) = sp.edit().putBoolean("can_use_3g_download", b).apply()

    fun saveToken(t: String?) = sp.edit().putString("token", t).apply()

    fun delToken() = sp.edit().remove("token").apply()
}
