/*
 * Draws a white ring that shrinks from a full circle as progress falls from 100, with the whole
 * seconds left in its centre, and counts down on the main thread. start posts a step every
 * timeMillis / 100 ms. Each step lowers progress by one, which redraws the view, and reports
 * status 0 with the listener's what id. When progress reaches 0, the step hides the view and
 * reports 1. Hiding or detaching the view cancels the pending step.
 */
package com.ixdalio.rx.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View

/**
 * A ring that empties over the set time (progress 100 to 0) with the seconds left in its middle.
 * The listener hears status 0 on every step and status 1 once the time has run out, at which point
 * the view hides itself.
 */
class CountdownProgressView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    fun interface OnCountdownProgressListener {
        fun onProgress(what: Int, status: Int)
    }

    /**
     * The setter redraws the view, so each step's decrement shows at once.
     */
    var progress = 100
        set(value) {
            field = value
            invalidate()
        }
    private var timeMillis = 3000L
    private var what = 0
    private var listener: OnCountdownProgressListener? = null
    private val ticker = Handler(Looper.getMainLooper())
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        strokeWidth = 8f
        textAlign = Paint.Align.CENTER
    }
    private val oval = RectF()
    private val step = object : Runnable {
        override fun run() {
            // start does not reset progress, so a second start after a finished run begins from 0.
            progress--
            if (progress <= 0) {
                visibility = GONE
                listener?.onProgress(what, 1)
            } else {
                listener?.onProgress(what, 0)
                // The countdown takes 100 steps. With the default 3000 ms, a step comes every 30
                // ms.
                ticker.postDelayed(this, timeMillis / 100)
            }
        }
    }

    fun setProgressLineWidth(width: Int) {
        paint.strokeWidth = width.toFloat()
        invalidate()
    }

    fun setTimeMillis(millis: Long) {
        timeMillis = millis
    }

    fun setCountdownProgressListener(what: Int, listener: OnCountdownProgressListener) {
        this.what = what
        this.listener = listener
    }

    fun start() {
        // Removing the pending step first means that calling start twice does not run two chains
        // at double speed.
        ticker.removeCallbacks(step)
        ticker.postDelayed(step, timeMillis / 100)
    }

    /** A hidden countdown stops: it must not reach its end unseen. */
    override fun setVisibility(visibility: Int) {
        // This also runs for the GONE set by the last step, when nothing is pending.
        if (visibility != VISIBLE) ticker.removeCallbacks(step)
        super.setVisibility(visibility)
    }

    override fun onDetachedFromWindow() {
        ticker.removeCallbacks(step)
        super.onDetachedFromWindow()
    }

    override fun onDraw(canvas: Canvas) {
        val half = paint.strokeWidth / 2
        // Insetting by half the stroke keeps the ring inside the view. A stroke of 8 gives a 4 px
        // margin on each side.
        oval.set(half, half, width - half, height - half)
        paint.style = Paint.Style.STROKE
        // The sweep starts at the top (-90°) and goes clockwise. It uses integer arithmetic, so
        // progress 50 sweeps 180°.
        canvas.drawArc(oval, -90f, 360f * progress / 100, false, paint)
        paint.style = Paint.Style.FILL
        paint.textSize = height / 3f
        // Rounds the remaining time up to whole seconds. With 3000 ms, progress 50 gives (1500 +
        // 999) / 1000 = 2, and progress 1 gives (30 + 999) / 1000 = 1, so 0 never shows while
        // running.
        val seconds = (timeMillis * progress / 100 + 999) / 1000
        // Adding a third of the text size to the centre drops the baseline so the digits sit
        // roughly in the middle.
        canvas.drawText("$seconds", width / 2f, height / 2f + paint.textSize / 3, paint)
    }
}
