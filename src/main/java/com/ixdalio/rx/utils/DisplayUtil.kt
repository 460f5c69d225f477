/*
 * Screen width and dp conversion from the display metrics. dip2px adds 0.5 before truncating, so
 * 3dp at density 1.5 gives 5 pixels.
 */
package com.ixdalio.rx.utils

import android.content.Context

object DisplayUtil {
    @JvmStatic
    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    @JvmStatic
    fun dip2px(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()
}
