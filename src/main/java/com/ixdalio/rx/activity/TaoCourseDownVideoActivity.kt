/*
 * Plays a downloaded video passed in the "DOWN" extra and resumes it from the position saved in
 * the local course record. onProgress caches the latest duration and position. saveRecord writes
 * them to the database on pause and when playback finishes, and then the activity closes.
 */
package com.ixdalio.rx.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.ixdalio.mediakit.play.video.view.SuperVideoPlayer
import com.ixdalio.mediakit.ui.widget.CourseVideoView
import com.ixdalio.qx.download.entity.DownloadItem
import com.ixdalio.rx.R
import com.ixdalio.rx.entity.CourseRecord
import com.ixdalio.rx.helper.RxDbHelp
import com.ixdalio.rx.utils.TimeUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.round

/**
 * Description:
 * 直接播放下载视频的播放器
 */
class TaoCourseDownVideoActivity : AppCompatActivity(), SuperVideoPlayer.VideoPlayCallback {
    /**
     * Loaded in onCreate by course, chapter and section id. saveRecord creates a new one if none
     * is found.
     */
    private var courseRecord: CourseRecord? = null
    private var downloadItem: DownloadItem? = null
    private lateinit var context: Context
    /**
     * Set only by onProgress. Zero means the player has not yet reported a duration.
     */
    private var videoDuration = 0
    private var playProcess = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tao_course_down_video)
        context = this
        val playerView = findViewById<CourseVideoView>(R.id.video_view)
        playerView.setVideoPlayCallback(this)
        // The cast needs the extra that start puts in. Without it, onCreate throws.
        downloadItem = intent.getSerializableExtra("DOWN") as DownloadItem
        downloadItem?.let {
            courseRecord = RxDbHelp.getHelper(context).getCourseRecordByCourseIdChapterIdSectionId(it.course_id, it.chapter_id, it.section_id)
            // Resumes from the saved position, truncated to Int. With no record, playback starts
            // at 0.
            val startPosition = if (courseRecord != null) {
                courseRecord!!.playPosition.toInt()
            } else {
                0
            }
            playerView.playCourseVideo(it.location, startPosition, it.title)
        }
    }

    override fun onResume() {
        super.onResume()
        findViewById<CourseVideoView>(R.id.video_view).onResume()
    }

    override fun onPause() {
        super.onPause()
        // Saving happens before the player view pauses, using the last values that onProgress
        // reported.
        saveRecord()
        findViewById<CourseVideoView>(R.id.video_view).onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        findViewById<CourseVideoView>(R.id.video_view).onDestroy()
    }

    override fun onBack() {
        finish()
    }

    override fun onPlayBegin() {
    }

    /**
     * Saves and then closes the activity. onPause will call saveRecord again as the activity
     * finishes.
     */
    override fun onPlayFinish() {
        saveRecord()
        finish()
    }

    override fun onProgress(duration: Int, progress: Int) {
        playProcess = progress
        videoDuration = duration
    }

    override fun onFileNotFound() {}
    override fun onNetDisconnect() {}

    private fun saveRecord() {
        // Before the player tells a duration there is nothing to save.
        if (videoDuration == 0) return
        if (courseRecord == null) {
            courseRecord = CourseRecord()
        }
        downloadItem?.let {
            courseRecord!!.courseId = it.course_id
            courseRecord!!.courseName = it.title
            courseRecord!!.courseLogo = it.img
            courseRecord!!.chapterId = it.chapter_id
            courseRecord!!.sectionId = it.section_id
            // The duration is multiplied by 1000 before it is formatted.
            courseRecord!!.courseLength = TimeUtils.getShortTimeStr(videoDuration.toLong() * 1000)
            courseRecord!!.playPosition = playProcess.toFloat()
            // 更新已观看进度，四舍五入
            var playPercent = round((playProcess + 5) / videoDuration.toFloat() * 100).toInt()
            // 最后5秒当成100%进行保存
            if (playPercent >= 100) {
                courseRecord!!.playPosition = 0f
                playPercent = 100
            }
            // 最小百分比是0
            if (playPercent < 0) {
                playPercent = 0
            }
            // Once a record reaches 100% it keeps it, even if a later viewing stops earlier.
            if ("100%" == courseRecord!!.playProgress) {
                courseRecord!!.playProgress = "100%"
            } else {
                courseRecord!!.playProgress =
                    playPercent.toString() + "%"
            }
            courseRecord!!.create_time =
                SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date())
            RxDbHelp.getHelper(context).save(courseRecord)
        }
    }

    companion object {
        @JvmStatic
        fun start(context: Context, downloadItem: DownloadItem) {
            val intent = Intent(context, TaoCourseDownVideoActivity::class.java)
            val bundle = Bundle()
            bundle.putSerializable(
                "DOWN",
                downloadItem
            )
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }
}
