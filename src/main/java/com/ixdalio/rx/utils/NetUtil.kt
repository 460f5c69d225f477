/*
 * Reads the active network from ConnectivityManager. With no active network both checks return
 * false, and isWifi is true only when the active network's type is Wi-Fi.
 */
package com.ixdalio.rx.utils

import android.content.Context
import android.net.ConnectivityManager

object NetUtil {
    private fun info(context: Context) =
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo

    @JvmStatic
    fun isNetworkAvalibleService(context: Context): Boolean = info(context)?.isConnected == true

    @JvmStatic
    fun isWifi(context: Context): Boolean = info(context)?.type == ConnectivityManager.TYPE_WIFI
}
