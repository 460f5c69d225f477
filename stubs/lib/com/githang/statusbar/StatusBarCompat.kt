// Stand-in for com.githang.statusbar.StatusBarCompat (no registry serves it): sets the window's status bar colour.
package com.githang.statusbar

import android.app.Activity
import android.view.WindowManager

object StatusBarCompat {
    @JvmStatic
    fun setStatusBarColor(activity: Activity, color: Int) {
        activity.window.apply {
            clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            statusBarColor = color
        }
    }
}
