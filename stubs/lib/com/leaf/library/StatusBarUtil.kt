// Stand-in for com.leaf.library.StatusBarUtil (no registry serves it): a transparent status bar over the content, and a bar
// view padded down below it so that the view's own background shows behind the status bar.
package com.leaf.library

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.WindowManager

object StatusBarUtil {
    @JvmStatic
    fun setTransparentForWindow(activity: Activity) {
        activity.window.apply {
            clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            statusBarColor = Color.TRANSPARENT
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        }
    }

    @JvmStatic
    fun setGradientColor(activity: Activity, view: View) {
        setTransparentForWindow(activity)
        val id = activity.resources.getIdentifier("status_bar_height", "dimen", "android")
        val top = if (id != 0) activity.resources.getDimensionPixelSize(id) else 0
        if (view.paddingTop >= top) return // already below the status bar
        view.setPadding(view.paddingLeft, view.paddingTop + top, view.paddingRight, view.paddingBottom)
        view.layoutParams?.let { if (it.height > 0) { it.height += top; view.layoutParams = it } }
    }
}
