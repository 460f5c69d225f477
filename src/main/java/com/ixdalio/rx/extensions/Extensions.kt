/*
 * Window and Activity helpers: turning full screen on and off, and reading the display metrics.
 */
package com.ixdalio.rx.extensions

import android.app.Activity
import android.util.DisplayMetrics
import android.view.Window
import android.view.WindowManager
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat

/** Full screen: the status and navigation bars are hidden. */
fun Window.hideBar() {
    addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    WindowCompat.getInsetsController(this, decorView).hide(WindowInsetsCompat.Type.systemBars())
}

/**
 * Undoes hideBar: it clears the flag and shows both system bars again.
 */
fun Window.showBar() {
    clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    WindowCompat.getInsetsController(this, decorView).show(WindowInsetsCompat.Type.systemBars())
}

/**
 * Reads the metrics from the activity's resources, not from the window manager.
 */
fun Activity.display(): DisplayMetrics = resources.displayMetrics
