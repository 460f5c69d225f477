/*
 * Plays one video at a time through a MediaPlayer that each playCourseVideo call replaces, drawing
 * into the SurfaceView whenever its surface exists. The player's prepared, completion and error
 * listeners drive starting, the final report and the callback. A main-thread Handler runs tick to
 * refresh the time text, the seek bar and onProgress. Playback is held back until preparation
 * ends, between the host's onPause and onResume, and while pausePlay(true) holds the lock until
 * goOnPlay.
 */
package com.ixdalio.mediakit.ui.widget

import android.content.Context
import android.graphics.Color
import android.media.MediaPlayer
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.Gravity
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import com.ixdalio.mediakit.play.video.view.SuperVideoPlayer

/**
 * Course video player on MediaPlayer, drawn on a SurfaceView, with a back control and title on
 * top and play/pause, time, seek bar, speed, picture-in-picture and full-screen controls below.
 * While the video plays it reports its progress once a second.
 */
class CourseVideoView(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private var player: MediaPlayer? = null
    /**
     * This is true from the prepared listener until the next release; start and seeking do nothing
     * before it.
     */
    private var prepared = false
    private var surfaceHolder: SurfaceHolder? = null
    private var callback: SuperVideoPlayer.VideoPlayCallback? = null
    /**
     * Together with first, this decides whether the seek bar is enabled; see firstPlay.
     */
    private var touchBackForward = true
    private var first = true
    /** Set by pausePlay(true): only goOnPlay starts the video again. */
    private var locked = false
    /**
     * Set when onPause stops a playing video or when a video gets ready while paused; onResume
     * starts it once and clears it.
     */
    private var resumeOnResume = false
    /** Between the screen's onPause and onResume: a video that gets ready then waits for onResume. */
    private var paused = false
    /**
     * speed is the chosen rate and playerSpeed the rate already applied to the current player;
     * release puts playerSpeed back to 1 for the next player.
     */
    private var speed = 1f
    private var playerSpeed = 1f
    private val ticker = Handler(Looper.getMainLooper())
    private val titleView = TextView(context)
    private val playButton = ImageView(context)
    private val timeView = TextView(context)
    private val seekBar = SeekBar(context)
    private val speedView = TextView(context)
    /** Runs as each second of the video completes, so late runs don't add up. */
    private val tick = object : Runnable {
        override fun run() {
            val p = player ?: return
            // The chain ends once playback pauses or finishes; start posts it again.
            if (!p.isPlaying) return
            report(p.duration / 1000, p.currentPosition / 1000)
            // For example, at 3400 ms the next run comes 600 ms later, near 4000 ms, so a late run
            // delays only itself.
            ticker.postDelayed(this, 1000L - p.currentPosition % 1000)
        }
    }

    init {
        setBackgroundColor(Color.BLACK)
        addView(SurfaceView(context).apply {
            holder.addCallback(object : SurfaceHolder.Callback {
                override fun surfaceCreated(h: SurfaceHolder) {
                    // The holder is kept so a player created later can attach to it; a player that
                    // already exists attaches now.
                    surfaceHolder = h
                    player?.setDisplay(h)
                }

                override fun surfaceChanged(h: SurfaceHolder, format: Int, width: Int, height: Int) {}

                override fun surfaceDestroyed(h: SurfaceHolder) {
                    surfaceHolder = null
                    // The player is detached before its surface goes away.
                    player?.setDisplay(null)
                }
            })
        }, LayoutParams(-1, -1, Gravity.CENTER))
        val top = LinearLayout(context).apply { gravity = Gravity.CENTER_VERTICAL }
        top.addView(control(android.R.drawable.ic_menu_revert, "返回") { callback?.onBack() })
        top.addView(titleView.apply { setTextColor(Color.WHITE) })
        addView(top, LayoutParams(-1, -2, Gravity.TOP))
        val bar = LinearLayout(context).apply {
            gravity = Gravity.CENTER_VERTICAL
            setBackgroundColor(0x66000000)
        }
        bar.addView(playButton.apply {
            setImageResource(android.R.drawable.ic_media_play)
            // Pausing by tap clears any lock; while locked, a paused video ignores taps until
            // goOnPlay.
            setOnClickListener { if (player?.isPlaying == true) pausePlay(false) else if (!locked) start() }
        })
        bar.addView(timeView.apply { setTextColor(Color.WHITE) })
        bar.addView(seekBar, LinearLayout.LayoutParams(0, -2, 1f))
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) {}
            override fun onStartTrackingTouch(bar: SeekBar) {}
            override fun onStopTrackingTouch(bar: SeekBar) {
                // Seek bar units are whole seconds because report sets its max to the duration, so
                // 90 seeks to 90000 ms.
                if (prepared) player?.seekTo(bar.progress * 1000)
            }
        })
        bar.addView(speedView.apply {
            setTextColor(Color.WHITE)
            text = "1.0x"
            setOnClickListener { changeSpeed() }
        })
        bar.addView(control(android.R.drawable.ic_menu_slideshow, "画中画") { callback?.onSwitchPip() })
        bar.addView(control(android.R.drawable.ic_menu_zoom, "全屏") { callback?.onSwitchPageType() })
        addView(bar, LayoutParams(-1, -2, Gravity.BOTTOM))
    }

    private fun control(icon: Int, description: String, click: () -> Unit) = ImageView(context).apply {
        setImageResource(icon)
        contentDescription = description
        setOnClickListener { click() }
    }

    fun setVideoPlayCallback(callback: SuperVideoPlayer.VideoPlayCallback) {
        this.callback = callback
    }

    /** Plays url from position seconds. */
    fun playCourseVideo(url: String, position: Int, title: String = "") {
        // The previous player, its tick, prepared state and applied speed are dropped first, so
        // nothing from the old video carries over.
        release()
        titleView.text = title
        val p = MediaPlayer()
        player = p
        // With no surface yet, surfaceCreated attaches the player later.
        surfaceHolder?.let { p.setDisplay(it) }
        p.setOnPreparedListener {
            prepared = true
            // position is in seconds; 0 or less plays from the start.
            if (position > 0) it.seekTo(position * 1000)
            // While the host is paused the start waits for onResume, and while locked it waits for
            // goOnPlay; onPlayBegin is reported in every case.
            if (paused) resumeOnResume = true else if (!locked) start()
            callback?.onPlayBegin()
        }
        p.setOnCompletionListener {
            // The tick stops, and a last report sets progress equal to duration (605 of 605 shows
            // 10:05/10:05), so the bar ends full.
            ticker.removeCallbacks(tick)
            refresh()
            report(it.duration / 1000, it.duration / 1000)
            callback?.onPlayFinish()
        }
        p.setOnErrorListener { _, _, extra ->
            release()
            if (extra == MediaPlayer.MEDIA_ERROR_IO || extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT) {
                callback?.onNetDisconnect()
            } else {
                callback?.onFileNotFound()
            }
            true
        }
        try {
            p.setDataSource(url)
        } catch (e: Exception) {
            release()
            callback?.onFileNotFound()
            return
        }
        p.prepareAsync()
    }

    private fun start() {
        val p = player ?: return
        if (!prepared) return
        // Speed changes need API 23; the new rate is applied only when it differs from the one
        // this player has.
        if (Build.VERSION.SDK_INT >= 23 && speed != playerSpeed) {
            p.playbackParams = p.playbackParams.setSpeed(speed)
            playerSpeed = speed
        }
        p.start()
        // Any pending tick is dropped before posting, so repeated starts, such as from
        // changeSpeed, keep one chain.
        ticker.removeCallbacks(tick)
        ticker.postDelayed(tick, 1000L - p.currentPosition % 1000)
        refresh()
    }

    private fun report(duration: Int, progress: Int) {
        seekBar.max = duration
        seekBar.progress = progress
        // For example, progress 75 and duration 605 give "01:15/10:05".
        timeView.text = String.format("%02d:%02d/%02d:%02d", progress / 60, progress % 60, duration / 60, duration % 60)
        callback?.onProgress(duration, progress)
    }

    private fun refresh() {
        playButton.setImageResource(if (player?.isPlaying == true) android.R.drawable.ic_media_pause else android.R.drawable.ic_media_play)
    }

    private fun changeSpeed() {
        // The speed cycles 1 → 1.5 → 2 → 1 and shows as "1.5x", "2.0x", "1.0x".
        speed = if (speed >= 2f) 1f else speed + 0.5f
        speedView.text = "${speed}x"
        // A playing video takes the new rate at once through start; otherwise the next start
        // applies it.
        if (player?.isPlaying == true) start()
    }

    private fun release() {
        ticker.removeCallbacks(tick)
        player?.release()
        player = null
        prepared = false
        playerSpeed = 1f
    }

    /** Pauses; with lock the play control stays off until goOnPlay. */
    fun pausePlay(lock: Boolean) {
        locked = lock
        player?.takeIf { it.isPlaying }?.pause()
        refresh()
    }

    fun goOnPlay() {
        locked = false
        start()
    }

    /** A first play (true) of an unfinished video can't seek unless touch seeking is enabled. */
    @JvmOverloads
    fun firstPlay(first: Boolean = true) {
        this.first = first
        // The seek bar is off only for a first play while touch seeking is disabled;
        // enableTouchBackForward applies the same rule.
        seekBar.isEnabled = touchBackForward || !first
    }

    fun enableTouchBackForward(enable: Boolean) {
        touchBackForward = enable
        seekBar.isEnabled = enable || !first
    }

    fun enablePlaySpeed(enable: Boolean) {
        speedView.visibility = if (enable) VISIBLE else GONE
    }

    fun onResume() {
        paused = false
        if (resumeOnResume && !locked) start()
        resumeOnResume = false
    }

    fun onPause() {
        paused = true
        if (player?.isPlaying == true) {
            player?.pause()
            resumeOnResume = true
            refresh()
        }
    }

    fun onDestroy() {
        release()
    }
}
