package com.ixdalio.rx.camera.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

/**
 * Record button. It shows the capture length in seconds, and once recording starts it counts the
 * seconds left down to 0.
 */
class CameraButton(context: Context, attrs: AttributeSet?) : AppCompatButton(context, attrs) {
    private var nVideoDuration = 0
    private var secondsLeft = 0
    private val tick = object : Runnable {
        override fun run() {
            text = secondsLeft.toString()
            if (secondsLeft-- > 0) postDelayed(this, 1000)
        }
    }

    fun setNVideoDuration(seconds: Int) {
        nVideoDuration = seconds
        removeCallbacks(tick)
        text = seconds.toString()
    }

    fun startCountDown() {
        secondsLeft = nVideoDuration
        removeCallbacks(tick)
        tick.run()
    }
}
