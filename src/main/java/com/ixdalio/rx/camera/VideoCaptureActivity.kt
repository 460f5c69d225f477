/*
 * Records one video clip from the camera view as a timed snapshot and hands the file back to the
 * caller. Tapping the capture button disables it, starts its countdown and records for
 * captureDuration seconds into outputFile. When the camera listener reports the finished video,
 * the capture button is hidden and the confirm and retake buttons are shown. Confirm returns the
 * file and closes the screen, while retake restores the capture button and deletes the file so the
 * next take writes to the same path.
 */
package com.ixdalio.rx.camera

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import com.ixdalio.rx.camera.view.CameraButton
import com.otaliastudios.cameraview.CameraListener
import com.otaliastudios.cameraview.CameraView
import com.otaliastudios.cameraview.VideoResult
import java.io.File
import java.util.Calendar

class VideoCaptureActivity : AppCompatActivity() {
    companion object {
        const val videoFile = "videoFile"
        /**
         * Passed to setResult as the result code, in place of RESULT_OK.
         */
        const val videoCapture = 0x911

        const val videoDurationKey = "videoDuration"
    }

    /**
     * Replaced in onCreate by the intent extra, which falls back to 15 when absent.
     */
    private var captureDuration = 10

    private val videoCaptureCameraView by lazy {
        findViewById<CameraView>(R.id.videoCaptureCameraView)
    }

    private val videoCaptureCameraButton by lazy {
        findViewById<CameraButton>(R.id.videoCaptureCameraButton)
    }

    private val videoCaptureCameraConfirmButton by lazy {
        findViewById<AppCompatButton>(R.id.videoCaptureCameraConfirmButton)
    }

    private val videoCaptureCameraReTakeButton by lazy {
        findViewById<AppCompatButton>(R.id.videoCaptureCameraReTakeButton)
    }

    private val outputFile by lazy {
        // Named from the time of first access; being lazy, every retake reuses this one path.
        File(filesDir, "${Calendar.getInstance().time}.mp4")
    }

    private val cameraListener = object : CameraListener() {
        override fun onVideoTaken(result: VideoResult) {
            super.onVideoTaken(result)
            // Buttons are only touched on the main thread, whatever thread delivers the callback.
            runOnUiThread {
                videoCaptureCameraButton.visibility = View.INVISIBLE
                videoCaptureCameraConfirmButton.visibility = View.VISIBLE
                videoCaptureCameraReTakeButton.visibility = View.VISIBLE
            }
        }

        override fun onVideoRecordingEnd() {
            super.onVideoRecordingEnd()
        }

        override fun onVideoRecordingStart() {
            super.onVideoRecordingStart()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_capture)

        //透明状态栏，内容延伸到状态栏下方
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        val contentView = window.findViewById<ViewGroup>(android.R.id.content)
        if (contentView.childCount > 0) {
            contentView.getChildAt(0).fitsSystemWindows = false
        }

        videoCaptureCameraView.setLifecycleOwner(this)
        videoCaptureCameraView.addCameraListener(cameraListener)

        videoCaptureCameraButton.setOnClickListener {
            // Blocks a second start while recording; only the retake button makes it clickable
            // again.
            it.isClickable = false
            videoCaptureCameraButton.startCountDown()
            captureVideoSnapshot()
        }

        videoCaptureCameraConfirmButton.setOnClickListener {
            // File is Serializable, so it travels as a Serializable extra.
            setResult(videoCapture, Intent().also { intent ->
                intent.putExtra(videoFile, outputFile)
            })

            finish()
        }

        videoCaptureCameraReTakeButton.setOnClickListener {
            videoCaptureCameraButton.visibility = View.VISIBLE
            videoCaptureCameraConfirmButton.visibility = View.INVISIBLE
            videoCaptureCameraReTakeButton.visibility = View.INVISIBLE
            videoCaptureCameraButton.isClickable = true
            videoCaptureCameraButton.setNVideoDuration(captureDuration)
            // Clears the previous take before a new snapshot writes to the same file.
            if (outputFile.exists()) {
                outputFile.delete()
            }
        }

        // With no extra, 15 seconds is used, which captureVideoSnapshot turns into 15000 ms.
        captureDuration = intent.getIntExtra(videoDurationKey, 15)
        videoCaptureCameraButton.setNVideoDuration(captureDuration)

    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The back key is consumed, so only the confirm button closes this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK
            && event.action == KeyEvent.ACTION_DOWN) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun captureVideoSnapshot() {
        // The duration argument is in milliseconds, hence the seconds are multiplied by 1000.
        videoCaptureCameraView.takeVideoSnapshot(outputFile, captureDuration * 1000)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // all() is true for an empty array, so an empty grantResults also counts as granted.
        val granted = grantResults.all {
            it == PackageManager.PERMISSION_GRANTED
        }
        // Opens the camera only if it is not already open.
        if (granted && !videoCaptureCameraView.isOpened) {
            videoCaptureCameraView.open()
        }
    }
}
