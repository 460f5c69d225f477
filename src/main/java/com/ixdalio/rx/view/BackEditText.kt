/*
 * Adds a listener to an EditText that is called when Back is released while the field has focus,
 * before the input method handles the key.
 */
package com.ixdalio.rx.view

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText

/**
 * An EditText that reports the Back key, which the keyboard would otherwise take.
 */
class BackEditText(context: Context, attrs: AttributeSet? = null) : AppCompatEditText(context, attrs) {
    interface BackListener {
        fun back(view: TextView)
    }

    private var backListener: BackListener? = null

    fun setBackListener(listener: BackListener) {
        backListener = listener
    }

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
        // Only ACTION_UP fires the listener, so one press calls it once rather than on both down
        // and up.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
            backListener?.back(this)
        }
        // The event still goes to the superclass, so the keyboard closes as usual; the listener
        // cannot consume it.
        return super.onKeyPreIme(keyCode, event)
    }
}
