package com.ixdalio.mediakit.play.video.view

/**
 * Home of the player callback that CourseVideoView reports to.
 */
object SuperVideoPlayer {
    interface VideoPlayCallback {
        fun onBack()
        fun onPlayBegin()
        fun onPlayFinish()
        /** Both in whole seconds. */
        fun onProgress(duration: Int, progress: Int)
        fun onFileNotFound()
        fun onNetDisconnect()
        /** The full-screen control. */
        fun onSwitchPageType() {}
        /** The picture-in-picture control. */
        fun onSwitchPip() {}
    }
}
