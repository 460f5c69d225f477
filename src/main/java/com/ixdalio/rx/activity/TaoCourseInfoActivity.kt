/*
 * Shows one course's detail page and drives its video player. Course info is fetched from the
 * network, then updateView builds the description tab and either a chapter tab or a package tab.
 * Taps on the cover, the chapter list or the replay button pick a video through getVideo or
 * getFreeVideo. Bought courses play section URLs fetched by playWithRealUrl, resume from local
 * CourseRecord rows and report progress and study time to the server, while unbought courses lead
 * to a join-study prompt. Each player progress callback updates playProcess and videoDuration and
 * can trigger a video capture, a picture captcha or a face check, each of which pauses playback
 * until its flow finishes. updateView must run after course is set and before anything reads
 * pageAdapter.
 */
package com.ixdalio.rx.activity

import android.app.Activity
import android.app.PictureInPictureParams
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.lifecycleScope

import com.ixdalio.loading.listPageLoading
import com.ixdalio.mediakit.play.video.view.SuperVideoPlayer
import com.ixdalio.rx.R
import com.ixdalio.rx.RxApplication
import com.ixdalio.rx.camera.VideoCaptureActivity
import com.ixdalio.rx.entity.CourseRecord
import com.ixdalio.rx.extensions.display
import com.ixdalio.rx.extensions.hideBar
import com.ixdalio.rx.extensions.showBar
import com.ixdalio.rx.face.FaceAuthorizeActivity
import com.ixdalio.rx.face.FaceKit
import com.ixdalio.rx.fragment.TaoCourseChapterFragment
import com.ixdalio.rx.fragment.TaoCourseDescFragment
import com.ixdalio.rx.fragment.TaoCoursePackageFragment
import com.ixdalio.rx.helper.RxDbHelp
import com.ixdalio.rx.network.FaceApi
import com.ixdalio.rx.network.Network
import com.ixdalio.rx.network.app.ApiApp
import com.ixdalio.rx.network.comment.ApiComment
import com.ixdalio.rx.network.common.PictureVerificationCodeModel
import com.ixdalio.rx.network.course.ApiCourse
import com.ixdalio.rx.network.course.CourseInfoModel
import com.ixdalio.rx.network.course.CourseUploadUFileModel
import com.ixdalio.rx.network.course.SectionInfoModel
import com.ixdalio.rx.rongxueanalytics.RXAnalyties
import com.ixdalio.rx.utils.TimeUtils
import com.ixdalio.rx.utils.ToastUtils
import com.ixdalio.rx.utils.UserManager
import com.ixdalio.rx.view.BackEditText
import com.githang.statusbar.StatusBarCompat
import com.google.android.material.appbar.AppBarLayout
import com.longsichao.app.rx.base.image.BaseImage
import com.umeng.analytics.MobclickAgent
import com.umeng.socialize.UMShareAPI

import java.io.File
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

import kotlinx.android.synthetic.main.activity_tao_course_info.*
import kotlinx.coroutines.launch

import q.rorbin.badgeview.QBadgeView

/**
 * Acts as the chapter list's interaction listener, which receives section taps, and as the
 * player's callback, which receives progress, finish, error and full-screen events.
 */
class TaoCourseInfoActivity : AppCompatActivity(), TaoCourseChapterFragment.OnListFragmentInteractionListener,
    SuperVideoPlayer.VideoPlayCallback {
    internal lateinit var context: Context
    private lateinit var courseId: String
    /**
     * Null until course info has loaded; its isBuy flag decides between the full playback path and
     * the free one throughout the page.
     */
    internal var course: CourseInfoModel.CourseModel? = null
    private lateinit var pageAdapter: PageAdapter
    /**
     * Kept from onPrepareOptionsMenu so switchScreen can hide the menu items in landscape and show
     * them again in portrait.
     */
    private var currentMenu: Menu? = null
    private var isFavor = false
    /**
     * Holds every section in chapter order, and the free subset with the course preview first;
     * rebuildVideoData builds both once. Free sections are the same objects in both lists, so a
     * position written into one list shows in the other.
     */
    private var videos: MutableList<Video>? = null
    private var freeVideos: MutableList<Video>? = null
    /**
     * Index into videos of the playing section. -1 means nothing has played since updateView, and
     * -2 is set by the replay button so getVideo starts from the first section instead of the
     * saved record.
     */
    private var videoIndex = -1
    /**
     * Index into freeVideos of the last free entry handed out; getFreeVideo increments it before
     * reading, so -1 yields index 0.
     */
    private var freeIndex = -1
    private var portrait = true
    /**
     * Releases the orientation lock to the sensor two seconds after switchScreen returns to
     * portrait; message 0 is the only message posted to it.
     */
    private val screenHandler = Handler(Handler.Callback {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        true
    })
    internal var packageId = ""

    /**
     * Latest position and length reported by onProgress. saveRecord treats the length as seconds
     * and multiplies it by 1000 before formatting it.
     */
    private var playProcess = 0
    private var videoDuration: Int = 0

    /**
     * The "from" extra, URL-encoded as UTF-8 for the course info request; empty when the extra is
     * absent.
     */
    private lateinit var from: String

    /**
     * Study start time sent with saveProgress. onResume fills it only when it is null and
     * playVideo resets it, while a successful save clears it, so an unsaved start time survives a
     * pause and resume.
     */
    private var startTime: Date? = null

    /**
     * Timestamp format for the server, with a fixed locale; the local record in saveRecord uses
     * the device locale instead.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)

    /**
     * Local progress row for the current course. getRecord loads it, saveRecord fills and saves
     * it, and a fresh one is created when none was found.
     */
    private var courseRecord: CourseRecord? = null
    /**
     * Picks the checkpoint action, matched against verificationCode or faceIdentify in the
     * companion. superVisionPoints holds the progress values still to trigger; each is removed
     * once reached, so it fires only once.
     */
    private var superVisionType = 0
    private var superVisionPoints: MutableList<Int>? = null
    /**
     * Set by playWithRealUrl before the section request; the stop-study, captcha and face requests
     * all read it.
     */
    internal var currentSectionId: String = ""//当前播放章节id
    private var currentChapterId: String = ""//当前播放章节id
    internal var bizCode: String = ""//当前播放bizCode
    internal val tag = TaoCourseInfoActivity::class.simpleName

    /**
     * Capture settings from the section info. needRecord turns the capture on, the duration (15
     * until loaded) goes to the capture screen, and a time point of -1 means no capture is
     * pending.
     */
    private var needRecord = false
    private var recordVideoDuration = 15
    private var recordVideoTimePoint = -1

    internal var verificationCodeDialog: AlertDialog? = null

    private var verificationCodeImageView: AppCompatImageView? = null

    /**
     * Identifier of the captcha currently shown; submitVerificationCode sends nothing while it is
     * empty.
     */
    private var pictureVerificationCodeBizCode = ""

    private var uploadVideoDialog: AlertDialog? = null

    private var uploadVideoAgainDialog: AlertDialog? = null

    private var uploadProgressBar: ProgressBar? = null

    private var uploadProgressTextView: AppCompatTextView? = null

    /**
     * URL and start position held back while attendance face verification runs. The face result
     * branch of onActivityResult plays them and clears them, or only resumes the player when the
     * URL is null.
     */
    private var videoUrlTemp: String? = null

    private var videoPositionTemp: Int = 0

    /**
     * Guards that stop a second captcha dialog, face prompt or capture launch from starting while
     * one is open. Each is cleared only when its own flow succeeds.
     */
    private var checkingVerificationCode = false

    private var checkingFace = false

    private var capturiing = false

    /**
     * Progress at the last study-time report. checkAttendanceStudyTime reports again once progress
     * passes it by more than 20, and onPlayFinish resets it to 0.
     */
    private var timeOldDuration = 0

    /**
     * Set in onPlayFinish and told by saveProgress whether the server save worked.
     */
    internal var onSaveProgressListener: OnSaveProgressListener? = null

    lateinit var badgeView: QBadgeView

    private var faceVerifyPositionInfo: FaceVerifyPositionInfo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tao_course_info)
        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            setDisplayShowTitleEnabled(false)
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.course_info_back)
        }
        context = this
        // The page opens locked to portrait; onPlayBegin and screenHandler later release the lock
        // to the sensor.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        setPortraitView()
        toolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // In landscape the toolbar back arrow returns to portrait instead of leaving the
                // page, as onKeyDown does for the back key.
                if (!portrait || requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    switchScreen(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                } else {
                    onBackPressed()
                }
            }
        })
        root.listPageLoading()
        // course_id identifies the course for every request; package_id defaults to empty and is
        // passed as it is to the progress, study and supervision requests.
        courseId = intent.getStringExtra("course_id")
        packageId = intent.getStringExtra("package_id") ?: ""
        try {
            var fromTemp = ""
            if (intent.hasExtra("from")) {
                fromTemp = intent.getStringExtra("from")
                fromTemp = URLEncoder.encode(fromTemp, "utf-8")
            }
            this.from = fromTemp
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
        video_view.enableTouchBackForward(false)
        video_view.enablePlaySpeed(false)
        video_view.firstPlay()
        // Starts the course info request. The cover and replay clicks do nothing until course is
        // set, and pageAdapter exists only after updateView.
        getCourseInfo()
        // The back key in the comment box closes the box only when it is empty, so a typed draft
        // keeps it open. Losing focus runs the listener below, which hides the editor and restores
        // the bottom bar.
        comment_text.setBackListener(object : BackEditText.BackListener {
            override fun back(view: TextView) {
                if (comment_text?.text.isNullOrBlank()) {
                    comment_text.clearFocus()
                }
            }
        })
        comment_text.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                comment_text.visibility = View.GONE
                comment_btn.visibility = View.INVISIBLE
                // The buy button comes back only for a course that is not yet bought.
                buy_button.visibility = if (course?.isBuy == true) View.GONE else View.VISIBLE
                comment_tool_layout.visibility = View.VISIBLE
            }
        }
        badgeView = QBadgeView(context)
        badgeView.setBadgeBackgroundColor(ContextCompat.getColor(context, R.color.color_B4B4B4))
        badgeView.setBadgeGravity(Gravity.END or Gravity.TOP)
        badgeView.setBadgeTextSize(9f, true)
        // Tapping the comment bar swaps it for the editor and opens the keyboard. The buy button
        // is made INVISIBLE rather than GONE, which keeps its space in the layout.
        comment_tool_layout.setOnClickListener {
            comment_text.visibility = View.VISIBLE
            comment_btn.visibility = View.VISIBLE
            comment_text.requestFocus()
            showSoftInput()
            buy_button.visibility = View.INVISIBLE
            comment_tool_layout.visibility = View.GONE
        }
        comment_btn.setOnClickListener { view ->
            RXAnalyties.onEvent(this@TaoCourseInfoActivity, view, "ADD_COMMENT")
            val comment_string = comment_text.text.toString()
            // A blank comment shows an inline error; when the user is not logged in, the tap does
            // nothing.
            if (comment_string.isBlank()) {
                comment_text.error = "评论内容不能为空"
                return@setOnClickListener
            }
            if (UserManager.isLogin(context)) {
                commitComment(
                    courseId, comment_string, UserManager.getLoginName(context),
                    UserManager.getNickName(context)
                )
                hideSoftInput()
            }
        }
        buy_button.setOnClickListener { view ->
            RXAnalyties.onEvent(context as Activity, view, "ADD_ORDER")
            if (UserManager.isLogin(context)) {
                // On success, adding the course as free goods fetches course info again, which
                // updates isBuy and rebuilds the page.
                addFreeGoods()
            }
        }
        cover_layout.setOnClickListener {
            course?.let { course ->
                if ("package" == course.type && (TextUtils.isEmpty(course.preview) || course.isBuy)) {
                    return@setOnClickListener
                }
                if (!course.isBuy) {
                    playFreeVideo()
                } else {
                    playVideo(course.id)
                }
            }
        }
        replay_btn.setOnClickListener {
            course?.let { course ->
                if (!course.isBuy) {
                    // freeIndex -1 makes the next free lookup start from the first free entry.
                    // videoIndex -2 makes getVideo start from the first section and ignore the
                    // saved record.
                    freeIndex = -1
                    playFreeVideo()
                } else {
                    videoIndex = -2
                    playVideo(course.id)
                }
            }
        }
    }

    //人脸验证
    private fun requestFaceConfigValidDate() {
        // Runs on the lifecycle scope, so the request is cancelled if the activity is destroyed.
        // Status 0 stores the face bizCode, pauses the player and shows the start-verification
        // prompt; any other status only shows the server message in a toast.
        lifecycleScope.launch {
            val model = FaceApi.requestFaceCompareConfig(currentSectionId, packageId)
            if (model.status == 0) {
                bizCode = model.faceIdConfig.bizCode
                video_view.pausePlay(true)
                goToFaceUpLoad(false)
            } else {
                Toast.makeText(this@TaoCourseInfoActivity, model.message, Toast.LENGTH_SHORT).show()
            }
            Log.d(tag, "requestFaceConfigValidDate $currentSectionId  $packageId")
        }
    }

    /**
     * Adds the current course for the logged-in user. Success fetches course info again so the
     * bought state and the page refresh; both failure paths only show a toast.
     */
    private fun addFreeGoods() {
        val loginName = UserManager.getLoginName(context)
        val userId = UserManager.getUserId(context)
        ApiCourse.addFreeGoods(
            loginName,
            userId,
            courseId,
            object : Network.OnResponseStringListener {
                override fun onSuccess(data: String) {
                    ToastUtils.showToast(context, data)
                    getCourseInfo()
                }

                override fun onFailure(status: Int, error: String) {
                    ToastUtils.showToast(context, "$status $error")
                }

                override fun onError(tip: String) {
                    ToastUtils.showToast(context, tip)
                }
            })
    }

    /**
     * Sends progress for videos[videoIndex], so videoIndex must point into videos. A section with
     * a blank id is reported under its chapter id. The start time falls back to now, and it is
     * cleared after a successful save so onResume can start a fresh one.
     */
    private fun saveProgress(process: Int) {
        videos?.get(videoIndex)?.let { video ->
            var sectionId = video.sectionId
            if (sectionId.isBlank()) sectionId = video.chapterId
            ApiCourse.saveProgress(
                UserManager.getLoginName(context),
                courseId,
                sectionId,
                packageId,
                process.toDouble(),
                dateFormat.format(startTime ?: Date()),
                object : Network.OnResponseBaseListener {
                    override fun onSuccess() {
                        Log.d("saveProgress", "onSuccess")
                        onSaveProgressListener?.onSaveSuccess()
                        startTime = null
                    }

                    override fun onFailure(status: Int, error: String) {
                        Log.d("saveProgress", "onFailure $status $error")
                        onSaveProgressListener?.onSaveFail()
                    }

                    override fun onError(tip: String) {
                        Log.d("saveProgress", "onError $tip")
                        onSaveProgressListener?.onSaveFail()
                    }
                })
        }
    }

    private fun hideOverlayout() {
        cover_layout.visibility = View.GONE
        tip_layout.visibility = View.GONE
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onPageStart("淘课详情")
        RXAnalyties.onResume(this, "淘课详情")
        video_view.onResume()
        // An existing start time is kept, so one not yet cleared by a successful save stays the
        // one reported.
        if (startTime == null) startTime = Date()
    }

    override fun onPause() {
        // While the next-section countdown is showing, nothing is saved here.
        if (next_pb.visibility != View.VISIBLE) {
            saveRecord(videoDuration, playProcess)
        }
        super.onPause()
        MobclickAgent.onPageEnd("淘课详情")
        RXAnalyties.onPuase(this, "淘课详情")
        // Every pause drops the page back to portrait and tells the server that study of
        // currentSectionId stopped.
        switchScreen(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        video_view.onPause()
        recordStopStudy(currentSectionId)
    }

    override fun onDestroy() {
        super.onDestroy()
        video_view.onDestroy()
    }

    private fun showUploadVideoDialog() {
        // Any earlier upload dialog is dismissed first; the progress bar and text view of the new
        // one are kept in fields.
        uploadVideoDialog?.dismiss()
        val view = View.inflate(this@TaoCourseInfoActivity, R.layout.upload_video_dialog, null)
        uploadProgressBar = view.findViewById(R.id.uploadProgressBar)
        uploadProgressTextView = view.findViewById(R.id.uploadProgressTextView)
        uploadVideoDialog =
            AlertDialog.Builder(this@TaoCourseInfoActivity).setView(view).show()
    }

    private fun submitVideoUpload(videoUrl: String) {
        // Reports the uploaded capture URL with the current position and ids. No listener is
        // passed, so the outcome is not handled here.
        ApiCourse.submitVideoUrl(
            playProcess,
            currentSectionId,
            currentChapterId,
            packageId,
            courseId,
            videoUrl
        )
    }

    private fun showUploadVideoAgainDialog() {
        uploadVideoAgainDialog?.dismiss()
        // The dialog cannot be cancelled; OK opens the capture screen again with the same
        // duration.
        uploadVideoAgainDialog = AlertDialog.Builder(context)
            .setTitle(R.string.upload_fail)
            .setMessage(R.string.please_upload_video_again)
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                startActivityForResult(
                    Intent(this@TaoCourseInfoActivity, VideoCaptureActivity::class.java).apply {
                        // The request code routes the recorded file back to onActivityResult.
                        putExtra(VideoCaptureActivity.videoDurationKey, recordVideoDuration)
                    },
                    VideoCaptureActivity.videoCapture
                )
            }
            .show()
    }

    private fun uploadVideo(videoFile: File) {
        // Uploads the captured file for the logged-in user. A failure replaces the progress dialog
        // with the retake prompt. Success resumes the player, clears capturiing and submits the
        // returned URL when the response has one.
        ApiCourse.uploadFile(
            UserManager.getLoginName(context),
            videoFile,
            object : Network.OnResponseModelListener<CourseUploadUFileModel> {
                override fun onFailure(status: Int, error: String) {
                    uploadVideoDialog?.dismiss()
                    showUploadVideoAgainDialog()
                    Toast.makeText(this@TaoCourseInfoActivity, error, Toast.LENGTH_SHORT).show()
                }

                override fun onError(tip: String) {
                    Toast.makeText(this@TaoCourseInfoActivity, tip, Toast.LENGTH_SHORT).show()
                }

                override fun onSuccess(data: CourseUploadUFileModel?) {
                    uploadVideoDialog?.dismiss()
                    video_view.goOnPlay()
                    capturiing = false
                    data?.file?.url?.let { submitVideoUpload(it) }
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results also go to the share SDK's handler before the request codes here are checked.
        UMShareAPI.get(this@TaoCourseInfoActivity).onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            VideoCaptureActivity.videoCapture -> data?.let {//视频录制跳转
                // The capture screen must return a File under its videoFile key. A missing extra
                // makes this cast throw.
                val videoFile = it.getSerializableExtra(VideoCaptureActivity.videoFile) as File
                showUploadVideoDialog()
                uploadVideo(videoFile)
            }
            // Request 10000 with result 176 pauses the player and fetches course info again, which
            // refreshes the comment list.
            10000 -> {
                when (resultCode) {
                    176 -> {//更新评论列表
                        video_view.onPause()
                        getCourseInfo()
                    }
                }
            }
            123 -> {//人脸验证回传
                // Any result other than RESULT_OK keeps checkingFace set and reopens the prompt
                // with the retry wording. On success, a URL held by playWithRealUrl for attendance
                // starts from its saved position and is cleared; otherwise the paused player
                // resumes.
                checkingFace = resultCode != Activity.RESULT_OK
                if (!checkingFace) {
                    if (videoUrlTemp.isNullOrEmpty()) {
                        video_view.goOnPlay()
                    } else {
                        video_view.playCourseVideo(videoUrlTemp!!, videoPositionTemp)
                        videoUrlTemp = null
                        videoPositionTemp = 0
                    }
                } else {
                    goToFaceUpLoad(true)
                }
            }
        }
    }

    override fun onBackPressed() {
        // Clears the application-wide isBack flag before the normal back handling.
        RxApplication.isBack = false
        super.onBackPressed()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back in landscape returns to portrait and is consumed; in portrait it falls through to
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN && (!portrait || requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)) {
            switchScreen(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Applies the requested orientation and its layout. Landscape hides the system bars and every
     * menu item. Portrait shows them again and restarts the two-second release timer; the pending
     * message is removed first, so repeated switches end with one release two seconds after the
     * last one.
     */
    private fun switchScreen(pageType: Int) {
        requestedOrientation = pageType
        if (pageType == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            // 全屏
            window.hideBar()
            setLandscapeView()
            currentMenu?.let {
                (0 until it.size()).forEach { index ->
                    val menuItem = it.getItem(index)
                    menuItem.isVisible = false
                }
            }
        } else {
            currentMenu?.let {
                (0 until it.size()).forEach { index ->
                    val menuItem = it.getItem(index)
                    menuItem.isVisible = true
                }
            }
            // 取消全屏
            window.showBar()
            setPortraitView()
            screenHandler.removeMessages(0)
            screenHandler.sendEmptyMessageDelayed(0, 2000)
        }
    }

    private fun setPortraitView() {
        portrait = true
        container.visibility = View.VISIBLE
        bootom_layout.visibility = View.VISIBLE
        // A visible expiry notice keeps the bottom bar hidden.
        if (expiried_ll.visibility == View.VISIBLE) {
            bootom_layout.visibility = View.GONE
        }
        // The video area spans the screen width at 16:9. A width of 1080 gives 1080 * 9 / 16 = 607
        // in integer division. The scroll flags let the player collapse out of view as the tabs
        // scroll.
        val lp = video_layout.layoutParams as AppBarLayout.LayoutParams
        lp.width = display().widthPixels
        lp.height = lp.width * 9 / 16
        Log.i("====", "${lp.height} ${lp.width}")
        lp.scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED
        video_layout.layoutParams = lp
    }

    private fun setLandscapeView() {
        portrait = false
        container.visibility = View.GONE
        bootom_layout.visibility = View.GONE
        val lp = video_layout.layoutParams as AppBarLayout.LayoutParams
        lp.width = display().widthPixels
        lp.height = display().heightPixels
        // Fills the screen and drops the SCROLL flag, so the app bar no longer scrolls the player
        // away.
        lp.scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED
        video_layout.layoutParams = lp
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        Log.i("==========", "${newConfig.orientation}")
        // Applies the layout for the new orientation; any other orientation value leaves the
        // layout unchanged.
        when (newConfig.orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> {
                window.hideBar()
                setLandscapeView()
            }
            Configuration.ORIENTATION_PORTRAIT -> {
                window.showBar()
                setPortraitView()
            }
        }
        super.onConfigurationChanged(newConfig)
    }

    override fun onListFragmentInteraction(chapter: CourseInfoModel.ChapterModel, section: CourseInfoModel.SectionModel) {
        course?.let { course ->
            if (!course.isBuy) {
                if (section.isFreePlay) {
                    playFreeVideo(chapter.id, section.id)
                    app_bar.setExpanded(true)
                } else {
                    unBuyPlayTips()
                }
            } else {
                val video = section.video ?: ""
                video_view.firstPlay(section.studyStatus != "已学完")
                playVideo(course.id, chapter.id, section.id, video)
                app_bar.setExpanded(true)
                if (FaceAuthorizeActivity.is_authorized()) {
                    FaceAuthorizeActivity.set_authorized(false)
                }
            }
        }
    }

    private fun saveRecord(duration: Int, progress: Int) {
        // Saves only when something has played (progress at least 1) and the course is loaded and
        // bought. The server save goes first, then the local record.
        if (progress < 1) return
        course?.let { course ->
            if (!course.isBuy) return
            saveProgress(progress)
            if (null == courseRecord) {
                courseRecord = CourseRecord()
            }
            videos?.let { videos ->
                if (videos.size <= 0) return
                val video = videos[videoIndex]
                courseRecord?.let { courseRecord ->
                    courseRecord.courseId = course.id
                    courseRecord.courseName = course.name
                    courseRecord.courseLogo = course.imageUrl
                    courseRecord.chapterId = video.chapterId
                    courseRecord.sectionId = video.sectionId
                    // duration is in seconds here; it becomes milliseconds for the formatter.
                    courseRecord.courseLength = TimeUtils.getShortTimeStr(duration.toLong() * 1000)
                    courseRecord.playPosition = progress.toFloat()
                    // The stored percent adds 5 to progress and rounds with rint. For example,
                    // progress 55 of 200 gives 60 / 200 * 100 = 30. Progress 95 of 100 reaches
                    // 100, so the resume position resets to 0. A duration of 0 gives infinity,
                    // which converts to Int.MAX_VALUE and is clamped to 100.
                    val totalProgress = progress + 5
                    var percent =
                        Math.rint(((totalProgress / duration.toFloat()) * 100).toDouble()).toInt()
                    if (percent >= 100) {
                        courseRecord.playPosition = 0f
                        percent = 100
                    }
                    if (percent < 0) percent = 0
                    // Once a record reads 100%, it stays at 100% even when a later save computes
                    // less.
                    if ("100%" == courseRecord.playProgress) {
                        courseRecord.playProgress = "100%"
                    } else {
                        courseRecord.playProgress = "$percent%"
                    }
                    courseRecord.create_time =
                        SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date())
                    RxDbHelp.getHelper(context).save(courseRecord)
                }
            }
        }
    }

    /**
     * 播放试播或非章节视频
     */
    internal fun playFreeVideo(chapterId: String = "", sectionId: String = "") {
        // When course is loaded and not bought, the join-study prompt is shown and nothing plays;
        // the lookup below runs only when course is null or bought.
        if (course != null) {
            if (!course!!.isBuy) {
                unBuyPlayTips()
                return
            }
        }
        val result = getFreeVideo(chapterId, sectionId)
        // A Video plays its URL from 0 directly, without the section info request. Each Int code
        // from getFreeVideo maps to a tip, and FREE_VIDEO_ALL_PLAYED also offers replay.
        if (result is Video) {
            val video = result
            hideOverlayout()
            // Index 1 holds the chapter fragment only for courses that are neither s_c_c nor
            // package, which is why the type is checked.
            if (pageAdapter.fragments.size > 1) {
                val fragment = pageAdapter.fragments[1]
                if (fragment is TaoCourseChapterFragment) {
                    fragment.updateCurrentItem(video.chapterId, video.sectionId)
                }
            }
            video_view.playCourseVideo(video.url, 0)
        } else if (result == FREE_VIDEO_URL_NULL) {
            showTip("视频异常,无法播放")
        } else if (result == NO_PREVIEW_AND_FREE_VIDEO) {
            showTip("暂无可试看视频,您可以购买课程后学习")
        } else if (result == FREE_VIDEO_ALL_PLAYED) {
            cover_layout.visibility = View.GONE
            tip_layout.visibility = View.VISIBLE
            tip_text.text = "购买后可观看完整视频"
            replay_btn.visibility = View.VISIBLE
            next_pb.visibility = View.GONE
        }
    }

    private fun unBuyPlayTips() {
        // The positive button joins the course through addFreeGoods when the user is logged in;
        // UnBuyPlayTipsCancelListener handles the negative button.
        AlertDialog.Builder(context)
            .setTitle("提示")
            .setMessage("将课程加入学习后观看视频")
            .setPositiveButton("加入学习") { di, _ ->
                if (UserManager.isLogin(context)) {
                    addFreeGoods()
                }
                di.dismiss()
            }
            .setNegativeButton("取消", UnBuyPlayTipsCancelListener())
            .show()
    }

    /**
     * Shows a message over the cover. Replay stays hidden unless isShowReplay is true, and the
     * countdown indicator is always hidden.
     */
    private fun showTip(text: String, isShowReplay: Boolean = false) {
        tip_layout.visibility = View.VISIBLE
        tip_text.text = text
        replay_btn.visibility = if (isShowReplay) View.VISIBLE else View.GONE
        next_pb.visibility = View.GONE
        cover_layout.visibility = View.VISIBLE
    }

    /**
     * One playable entry. It is mutable so that getVideo and getNextVideo can write a saved
     * position into the shared list item; position starts from the section's studyTime.
     */
    data class Video(
        var courseId: String,//课程id
        var chapterId: String,//章节id
        var sectionId: String,//小节id
        var url: String,//视频url
        var position: Float = 0f//上一次播放位置
    )

    private fun rebuildVideoData() {
        /**
         * Builds both lists only while either is still null; later calls return at once.
         */
        if (freeVideos == null || videos == null) {
            freeVideos = ArrayList()
            videos = ArrayList()
            course?.let { course ->
                if (!course.preview.isNullOrBlank()) {
                    // The course preview leads the free list with blank chapter and section ids,
                    // which makes sequential free play start with it.
                    freeVideos?.add(Video(course.id, "", "", course.preview))
                }
                // Without chapters, both lists stay empty apart from the preview.
                if (course.chapters == null) return
                course.chapters.forEach { chapter ->
                    chapter.sections.forEach { section ->
                        val video = section.video ?: ""
                        val result =
                            Video(course.id, chapter.id, section.id, video, section.studyTime.toFloat())
                        if (section.isFreePlay) freeVideos?.add(result)
                        videos?.add(result)
                    }
                }
            }
        }
    }

    /**
     * Returns a Video or one of the companion's Int codes, and an entry with an empty URL gives
     * FREE_VIDEO_URL_NULL. With a blank id it hands out the next free entry: with the preview and
     * two free sections, calls return indexes 0, 1 and 2, then FREE_VIDEO_ALL_PLAYED once
     * freeIndex reaches 3. With both ids it moves freeIndex to the matching entry; no match falls
     * through to NO_PREVIEW_AND_FREE_VIDEO.
     */
    private fun getFreeVideo(chapterId: String = "", sectionId: String = ""): Any {
        rebuildVideoData()
        freeVideos?.let { videos ->
            if (videos.size == 0) return NO_PREVIEW_AND_FREE_VIDEO
            if (chapterId.isBlank() || sectionId.isBlank()) {
                freeIndex++
                if (freeIndex >= videos.size) return FREE_VIDEO_ALL_PLAYED
                val video = videos[freeIndex]
                return if (TextUtils.isEmpty(video.url)) FREE_VIDEO_URL_NULL else video
            } else {
                for ((index, video) in videos.withIndex()) {
                    if (video.chapterId == chapterId && video.sectionId == sectionId) {
                        freeIndex = index
                        if (TextUtils.isEmpty(video.url)) return FREE_VIDEO_URL_NULL
                        return video
                    }
                }
            }
        }
        return NO_PREVIEW_AND_FREE_VIDEO
    }

    private fun playVideo(courseId: String, chapterId: String = "", sectionId: String = "", url: String = "") {
        if (course != null) {
            if (!course!!.isBuy) {
                unBuyPlayTips()
                return
            }
        }
        // The playing section's position is saved under it before the picked one is looked up; the picked one starts
        // from its own position. Nothing plays yet at -1, and -2 is the replay request.
        if (videoIndex >= 0) saveRecord(videoDuration, playProcess)
        // playProcess starts at 0 so getVideo can replace it with the record's position. A String
        // result is a message for the tip. A Video fetches its real URL through playWithRealUrl
        // and resets the study start time.
        playProcess = 0
        val result = getVideo(courseId, chapterId, sectionId, url)
        if (result is String) {
            showTip(result)
        } else if (result is Video) {
            val video = result
            hideOverlayout()
            if (pageAdapter.fragments.size > 1) {
                val fragment = pageAdapter.fragments[1]
                if (fragment is TaoCourseChapterFragment) {
                    fragment.updateCurrentItem(video.chapterId, video.sectionId)
                }
            }
            playWithRealUrl(video.chapterId, courseId, packageId, video.sectionId, video.position.toInt())
            startTime = Date()
        }
    }

    /**
     * getNextVideo has already advanced videoIndex and marked the chapter list. A String means the
     * last section finished, and replay is offered. A Video shows a three-second countdown and
     * plays when the countdown reports status 1.
     */
    internal fun playNextVideo() {
        val result = getNextVideo()
        if (result is String) {
            cover_layout.visibility = View.GONE
            tip_layout.visibility = View.VISIBLE
            tip_text.text = result
            replay_btn.visibility = View.VISIBLE
            next_pb.visibility = View.GONE
        } else if (result is Video) {
            val video = result
            cover_layout.visibility = View.GONE
            tip_layout.visibility = View.VISIBLE
            tip_text.text = "即将播放下一章节"
            replay_btn.visibility = View.GONE
            next_pb.visibility = View.VISIBLE
            next_pb.apply {
                setProgressLineWidth(20)
                setTimeMillis(3000)
                progress = 100
                start()
                setCountdownProgressListener(0) { _, status ->
                    when (status) {
                        1 -> {
                            hideOverlayout()
                            if (pageAdapter.fragments.size > 1) {
                                val fragment = pageAdapter.fragments[1]
                                if (fragment is TaoCourseChapterFragment) {
                                    fragment.updateCurrentItem(video.chapterId, video.sectionId)
                                }
                            }
                            playWithRealUrl(
                                video.chapterId,
                                courseId,
                                packageId,
                                video.sectionId,
                                video.position.toInt()
                            )
                            startTime = Date()
                        }
                    }
                }
            }
        }
    }

    /**
     * Resolves which section to play; an empty list returns a message String. Without ids, it
     * loads the course's record. No record, or the replay value -2, picks the first section;
     * otherwise it picks the entry matching the record's chapter and section and copies the
     * record's position into the item and playProcess. With ids, it finds the entry's index. It
     * uses that entry as it is when no record exists, or else a new Video with the given URL and
     * the record's position.
     */
    private fun getVideo(courseId: String, chapterId: String, sectionId: String, url: String): Any {
        lateinit var video: Video
        rebuildVideoData()
        videos!!.let { videos ->
            if (videos.size <= 0) return "课程即将更新"
            if (chapterId.isBlank() || sectionId.isBlank()) {
                courseRecord = getRecord(courseId)
                if (courseRecord == null || videoIndex == -2) {
                    videoIndex = 0
                    video = videos[videoIndex]
                } else {
                    for ((index, item) in videos.withIndex()) {
                        if (item.chapterId == courseRecord?.chapterId && item.sectionId == courseRecord?.sectionId) {
                            videoIndex = index
                            item.position = courseRecord?.playPosition ?: 0f
                            playProcess = courseRecord?.playPosition?.toInt() ?: 0
                            video = item
                            break
                        }
                    }
                }
            } else {
                courseRecord = getRecord(courseId, chapterId, sectionId)
                for ((index, item) in videos.withIndex()) {
                    if (item.chapterId == chapterId && item.sectionId == sectionId) {
                        videoIndex = index
                        break
                    }
                }
                if (courseRecord == null) {
                    video = videos[videoIndex]
                } else {
                    playProcess = courseRecord?.playPosition?.toInt() ?: 0
                    video = Video(courseId, chapterId, sectionId, url, courseRecord?.playPosition ?: 0f)
                }
            }
        }
        return video
    }

    /**
     * Advances to the following section. At the last index (for example index 4 of 5 entries) it
     * returns the replay message and leaves videoIndex unchanged. Otherwise it marks the chapter
     * list and copies any saved position for that section into the entry.
     */
    private fun getNextVideo(): Any {
        var video: Video
        videos!!.let { videos ->
            if (videoIndex >= videos.size - 1) {
                return "意犹未尽,再看一遍!"
            }
            video = videos[++videoIndex]
            if (pageAdapter.fragments.size > 1) {
                val fragment = pageAdapter.fragments[1]
                if (fragment is TaoCourseChapterFragment) {
                    fragment.updateCurrentItem(video.chapterId, video.sectionId)
                }
            }
            courseRecord = getRecord(courseId, video.chapterId, video.sectionId)
            courseRecord?.let {
                video.position = it.playPosition
            }
            return video
        }
    }

    /**
     * A blank course id gives null. Without both chapter and section ids, the record is looked up
     * by course alone; with both, by the exact section.
     */
    private fun getRecord(courseId: String, chapterId: String = "", sectionId: String = ""): CourseRecord? {
        if (courseId.isBlank()) return null
        if (chapterId.isBlank() || sectionId.isBlank()) {
            return RxDbHelp.getHelper(context).getRecordById(courseId)
        }
        return RxDbHelp.getHelper(context).getCourseRecordByCourseIdChapterIdSectionId(courseId, chapterId, sectionId)
    }

    /**
     * 结束学习
     */
    private fun recordStopStudy(sectionId: String) {
        ApiCourse.stopStudy(UserManager.getUserId(this), sectionId, packageId, RecordStopStudyListener())
    }

    /**
     * 开始听课（记录学习记录）
     */
    private fun recordStudy(sectionId: String, courseId: String, chapterId: String) {
        ApiCourse.startStudy(sectionId, packageId, courseId, chapterId, RecordStudyListener())
    }

    private fun playWithRealUrl(
        chapterId: String,
        courseId: String,
        packageId: String,
        sectionId: String,
        position: Int
    ) {
        // The current ids are set before the request, so stop-study, captcha and face calls refer
        // to this section even while it loads.
        currentSectionId = sectionId
        currentChapterId = chapterId
        ApiCourse.sectionInfo(
            courseId,
            packageId,
            sectionId,
            object : Network.OnResponseModelListener<SectionInfoModel> {

                // A non-null response first records that study started, then replaces the previous
                // section's supervision settings and checkpoint list with this section's. If a
                // face check is still unresolved, the retry prompt shows instead of playback.
                // Otherwise the URL and position are held for the face flow, a study-time report
                // is sent at the start position, and checkAttendanceStart decides whether to
                // verify first or play.
                override fun onSuccess(model: SectionInfoModel?) {
                    if (model == null) {
                        showTip("视频异常,无法播放")
                    } else {
                        recordStudy(sectionId, courseId, chapterId)
                        val videoUrl = model.videoUrl
                        if (videoUrl.isBlank()) {
                            showTip("视频异常,无法播放")
                        } else {
                            needRecord = model.supervisionInfo.needRecord == 1
                            recordVideoDuration = model.supervisionInfo.recordVideoDuration
                            recordVideoTimePoint = model.supervisionInfo.recordVideoTimePoint
                            superVisionType = model.supervisionInfo.superVisionType
                            superVisionPoints = model.timeList.toMutableList()
                            if (checkingFace) {
                                goToFaceUpLoad(true)
                            } else {
                                videoUrlTemp = videoUrl
                                videoPositionTemp = position
                                recordStudyTime(position)
                                checkAttendanceStart(model.supervisionInfo.attendanceStart == 1, videoUrl, position)
                            }
                        }
                    }
                }

                // Failures show the server error both in a toast and in the tip over the cover.
                override fun onFailure(status: Int, error: String) {
                    Toast.makeText(this@TaoCourseInfoActivity, error + "(" + status + ")", Toast.LENGTH_SHORT).show()
                    showTip("视频异常,无法播放\n" + error + "(" + status + ")")
                }

                override fun onError(tip: String) {
                    Toast.makeText(this@TaoCourseInfoActivity, tip, Toast.LENGTH_SHORT).show()
                    showTip("视频异常,无法播放\n" + tip)
                }
            })
    }

    private fun commitComment(courseId: String, comment_string: String, login_name: String, nick_name: String) {
        // The button stays unclickable until one of the three callbacks re-enables it, which
        // blocks a second post while one is pending.
        comment_btn.isClickable = false
        ApiComment.add(
            login_name,
            nick_name,
            courseId,
            "course",
            comment_string,
            object : Network.OnResponseBaseListener {
                override fun onSuccess() {
                    comment_btn.isClickable = true
                    ToastUtils.showToast(context, "评论成功")
                    // Clearing focus runs the focus listener that hides the editor. Page 0 is
                    // TaoCourseDescFragment for every course type, so the cast holds, and that
                    // fragment reloads its comments.
                    comment_text.clearFocus()
                    comment_text.setText("")
                    (pageAdapter.fragments[0] as TaoCourseDescFragment).refreshComments()
                }

                override fun onFailure(status: Int, error: String) {
                    comment_btn.isClickable = true
                    ToastUtils.showToast(context, error)
                }

                override fun onError(tip: String) {
                    comment_btn.isClickable = true
                    ToastUtils.showToast(context, tip)
                }
            })
    }

    private fun hideSoftInput() {
        try {
            val im =
                getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // currentFocus!! throws when no view has focus; the catch swallows it, so the keyboard
            // is left as it is.
            im.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
        } catch (e: Exception) {
        }

    }

    private fun showSoftInput() {
        try {
            val im =
                getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // toggleSoftInput flips the keyboard state rather than forcing it open.
            im.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
        } catch (e: Exception) {
        }

    }

    internal fun getCourseInfo() {
        val loginName = UserManager.getLoginName(this)
        // Called from onCreate, after joining the course and after the comment result;
        // CourseInfoListener receives the response and this activity.
        ApiCourse.info(loginName, courseId, packageId, from, CourseInfoListener(this))
    }

    /**
     * Rebuilds the page from course: cover image, indexes, favourite state, tab pages and player
     * callback. Resetting freeIndex and videoIndex to -1 makes the next play start its lookup
     * fresh.
     */
    internal fun updateView() {
        course?.let { course ->
            BaseImage.showImage(cover, course.imageUrl, R.drawable.default_null, object : BaseImage.Listener {
                override fun success(bmp: Bitmap?) {
                    bmp?.let { bitmap ->
                        val color = bitmap.getPixel(1, 1)
                        StatusBarCompat.setStatusBarColor(context as Activity, color)
                    }
                }
            })
            cover_layout.visibility = View.VISIBLE
            freeIndex = -1
            videoIndex = -1
            isFavor = course.isFavor
            invalidateOptionsMenu()
            buy_button.visibility = if (course.isBuy) View.GONE else View.VISIBLE
            val buy = if (course.isBuy) 1 else 0
            pageAdapter = PageAdapter(supportFragmentManager)
            pager.adapter = pageAdapter
            // The pager opens on page 1 for a bought course and on page 0 otherwise.
            pager.currentItem = buy
            tab_layout.setupWithViewPager(pager)
            tab_layout.addOnTabSelectedListener(CourseTabSelectedListener(course, this))
            // s_c_c courses have a single page, so the tab bar is hidden. Package courses hide the
            // play icon when there is no preview or the course is already bought, which matches
            // the cover click check.
            if ("s_c_c" == course.type) {
                tab_layout.visibility = View.GONE
            } else {
                tab_layout.visibility = View.VISIBLE
                if ("package" == course.type) {
                    if (TextUtils.isEmpty(course.preview) || course.isBuy) {
                        play_iv.visibility = View.GONE
                    }
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    toolbar_title.visibility = View.VISIBLE
                }
            }
            setPortraitView()
            video_view.setVideoPlayCallback(this)
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // The menu is kept for switchScreen. The favourite icon follows isFavor, and
        // invalidateOptionsMenu refreshes it through this method.
        currentMenu = menu
        if (isFavor) {
            menu?.findItem(R.id.favar)?.setIcon(R.drawable.favared_icon)
        } else {
            menu?.findItem(R.id.favar)?.setIcon(R.drawable.favar_icon)
        }
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        course?.let { course ->
            item?.let { menuItem ->
                if (menuItem.itemId == R.id.favar) {
                    if (UserManager.isLogin(context)) {
                        if (isFavor) {
                            ApiApp.removeFavor(
                                UserManager.getLoginName(context),
                                course.id,
                                "course",
                                object : Network.OnResponseBaseListener {
                                    override fun onSuccess() {
                                        ToastUtils.showToast(context, "取消收藏")
                                        isFavor = false
                                        invalidateOptionsMenu()
                                    }

                                    override fun onFailure(status: Int, error: String) {
                                        ToastUtils.showToast(context, error)
                                    }

                                    override fun onError(tip: String) {
                                        ToastUtils.showToast(context, tip)
                                    }
                                })
                        } else {
                            RXAnalyties.onEvent(context as Activity, menuItem.actionView, "FAVOR")
                            ApiApp.addFavor(
                                UserManager.getLoginName(context),
                                course.id,
                                "course",
                                object : Network.OnResponseBaseListener {
                                    override fun onSuccess() {
                                        ToastUtils.showToast(context, "收藏成功")
                                        isFavor = true
                                        invalidateOptionsMenu()
                                    }

                                    override fun onFailure(status: Int, error: String) {
                                        ToastUtils.showToast(context, error)
                                    }

                                    override fun onError(tip: String) {
                                        ToastUtils.showToast(context, tip)
                                    }
                                })
                        }
                    }
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.toolbar_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Player errors show a tip over the cover.
     */
    override fun onFileNotFound() {
        showTip("大概是视频在火星吧,请联系客服咨询一下.")
    }

    override fun onNetDisconnect() {
        showTip("呀!网络好像有问题,播放不了,要不稍后试试?")
    }

    /**
     * Runs only when course is loaded. The finish listener receives the save outcome, face
     * authorization is cleared, the finished position is saved, and the study-time counter
     * restarts at 0 for the next video.
     */
    override fun onPlayFinish() {
        if (course != null) {
            onSaveProgressListener = PlayFinishSaveProgressListener(course!!, this)
            FaceAuthorizeActivity.set_authorized(false)
            saveRecord(videoDuration, playProcess)
            timeOldDuration = 0
        }
    }

    override fun onSwitchPageType() {
        // The player's full-screen request switches the page to landscape.
        switchScreen(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
    }

    override fun onBack() {

    }

    override fun onPlayBegin() {
        // Playback start releases the portrait lock so the sensor can rotate the page, and clears
        // face authorization.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        FaceAuthorizeActivity.set_authorized(false)
    }

    override fun onProgress(duration: Int, progress: Int) {
        // Each callback stores position and length, then checks the capture point, then the
        // study-time and checkpoint rules, in that order.
        playProcess = progress
        videoDuration = duration
        checkVideoSupervision(progress)
        checkAttendanceAndRecordStudyTime(progress)
    }

    override fun onSwitchPip() {
        super.onSwitchPip()
        // Picture-in-picture needs API 26; below that, only the default handling from super runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val params = PictureInPictureParams.Builder().build()
            enterPictureInPictureMode(params)
        }
    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean, newConfig: Configuration) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        // In picture-in-picture the landscape layout fills the small window with the player;
        // leaving it restores the portrait layout.
        if (isInPictureInPictureMode) {
            setLandscapeView()
        } else {
            setPortraitView()
        }
    }

    //判断视频监控
    private fun checkVideoSupervision(progress: Int) {
        // The capture fires when a progress callback reports exactly recordVideoTimePoint and no
        // capture is running. Setting the point to -1 stops it firing again until the next section
        // info loads a new one. The player stays paused until the upload succeeds.
        if (needRecord) {
            if (progress == recordVideoTimePoint && !capturiing) {
                video_view.pausePlay(true)
                capturiing = true
                recordVideoTimePoint = -1
                startActivityForResult(
                    Intent(this@TaoCourseInfoActivity, VideoCaptureActivity::class.java).apply {
                        putExtra(VideoCaptureActivity.videoDurationKey, recordVideoDuration)
                    },
                    VideoCaptureActivity.videoCapture
                )
            }
        }
    }

    internal fun submitVerificationCode(verificationCode: String) {
        // Does nothing until requestVerificationCode has stored a bizCode. Success closes the
        // dialog, resumes the player and clears the captcha guard. A wrong code only shows a toast
        // and leaves the dialog open for another try.
        if (pictureVerificationCodeBizCode.isNotEmpty()) {
            ApiCourse.submitVerificationCode(
                pictureVerificationCodeBizCode,
                verificationCode,
                playProcess,
                object : Network.OnResponseBaseListener {
                    override fun onSuccess() {
                        verificationCodeDialog?.dismiss()
                        video_view.goOnPlay()
                        checkingVerificationCode = false
                    }

                    override fun onFailure(status: Int, error: String) {
                        Toast.makeText(this@TaoCourseInfoActivity, error, Toast.LENGTH_SHORT).show()
                    }

                    override fun onError(tip: String) {
                        Toast.makeText(this@TaoCourseInfoActivity, tip, Toast.LENGTH_SHORT).show()
                    }
                })
        }
    }

    private fun showVerificationCodeDialog() {
        // The dialog cannot be cancelled, and its OK button gets no click listener here;
        // VerificationDialogShowListener receives the input field when the dialog shows. The
        // refresh button fetches a new image.
        verificationCodeDialog?.dismiss()
        val view = View.inflate(this@TaoCourseInfoActivity, R.layout.verification_code_dialog, null)
        val verificationCodeEditText: AppCompatEditText = view.findViewById(R.id.verificationCodeEditText)
        verificationCodeImageView = view.findViewById(R.id.verificationCodeImageView)
        val verificationCodeReRefreshButton: AppCompatButton = view.findViewById(R.id.verificationCodeReRefreshButton)
        verificationCodeReRefreshButton.setOnClickListener {
            requestVerificationCode()
        }
        verificationCodeDialog = AlertDialog.Builder(this@TaoCourseInfoActivity)
            .setTitle(R.string.security_verification)
            .setView(view)
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok, null)
            .create()
        verificationCodeDialog?.setOnShowListener(VerificationDialogShowListener(this, verificationCodeEditText))
        verificationCodeDialog?.show()
    }

    private fun requestVerificationCode() {
        // Loads the captcha image into the dialog's image view and keeps its bizCode for
        // submission; failures only show a toast.
        ApiCourse.requestVerificationCode(
            currentSectionId,
            packageId,
            object : Network.OnResponseModelListener<PictureVerificationCodeModel> {
                override fun onFailure(status: Int, error: String) {
                    Toast.makeText(this@TaoCourseInfoActivity, error, Toast.LENGTH_SHORT).show()
                }

                override fun onError(tip: String) {
                    Toast.makeText(this@TaoCourseInfoActivity, tip, Toast.LENGTH_SHORT).show()
                }

                override fun onSuccess(model: PictureVerificationCodeModel?) {
                    model?.let {
                        BaseImage.showImage(
                            it.pictureVerificationCode.verificationImagePath,
                            verificationCodeImageView
                        )
                        pictureVerificationCodeBizCode = it.pictureVerificationCode.bizCode
                    }
                }
            })

    }

    //验证码 补偿验证
    private fun verificationCodeSupervision() {
        // The dialog is shown first, so its image view exists when the image request returns.
        showVerificationCodeDialog()
        requestVerificationCode()
    }

    //人脸补偿验证
    private fun faceIdSupervision() {
        requestFaceConfigValidDate()
    }

    private fun checkAttendanceAndRecordStudyTime(progress: Int) {
        course?.let {
            // Bought courses report study time each time progress moves more than 20 past the last
            // report. Starting from 0, progress 21 reports, and the next report comes at 42.
            if (it.isBuy) {
                val disTime = progress - timeOldDuration
                if (disTime > 20) {
                    timeOldDuration = progress
                    Log.d(
                        tag,
                        "记录学习${progress - timeOldDuration}"
                    )
                    recordStudyTime(progress)
                }
            }
            // Checkpoints apply whether or not the course is bought. A point equal to progress is
            // removed so it fires once. Type 1 pauses the player and opens the captcha, and type 2
            // starts the face check; each is skipped while its guard is set.
            val iterator = superVisionPoints?.iterator()
            iterator?.let {
                while (it.hasNext()) {
                    val point = it.next()
                    if (point == progress) {
                        it.remove()
                        when (superVisionType) {
                            verificationCode -> {//验证码
                                if (!checkingVerificationCode) {
                                    checkingVerificationCode = true
                                    video_view.pausePlay(true)
                                    verificationCodeSupervision()
                                }
                            }
                            faceIdentify -> {//人脸打卡
                                if (!checkingFace) {
                                    checkingFace = true
                                    faceIdSupervision()
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    //记录学习时长
    private fun recordStudyTime(duration: Int) {
        // Reports the given position for currentSectionId and takes the chapter from
        // videos[videoIndex], so videoIndex must point into videos.
        videos?.let { videos ->
            val chapterId = videos[videoIndex].chapterId
            ApiCourse.recordStudyTime(packageId, currentSectionId, duration, chapterId, packageId,
                courseId
            )
        }
    }

    //检查是否考勤
    private fun checkAttendanceStart(startAttendance: Boolean, url: String, position: Int) {
        // When attendance is required, checkingFace is set before the config request, which keeps
        // the checkpoint guard closed. On status 0 the start prompt shows, and the held URL plays
        // from the face result. Without attendance, the held URL is cleared so a later face result
        // only resumes the player, and the section plays directly.
        if (startAttendance) {
            checkingFace = true
            lifecycleScope.launch {
                val model = FaceApi.requestFaceCompareConfig(currentSectionId, packageId)
                if (model.status == 0) {
                    bizCode = model.faceIdConfig.bizCode
                    goToFaceUpLoad(false)
                } else {
                    Toast.makeText(this@TaoCourseInfoActivity, model.message, Toast.LENGTH_SHORT).show()
                }
                Log.d(tag, "requestFaceConfigValidDate $currentSectionId  $packageId")
            }
        } else {//直接播放
            videoUrlTemp = null
            video_view.playCourseVideo(url, position)
        }
    }

    /**
     * Starts face verification for the current section at the current position, using the bizCode
     * from the last config request.
     */
    internal fun startFaceID() {
        FaceKit.courseVideoPlayingVerify(
            this@TaoCourseInfoActivity, bizCode, playProcess, courseId, currentSectionId, packageId,
            faceIdentify
        )
    }

    private fun goToFaceUpLoad(reLaunch: Boolean) {
        // The dialog cannot be dismissed without choosing. reLaunch selects the retry wording, and
        // GoToFaceUploadListener handles the button.
        AlertDialog.Builder(this)
            .setTitle("提示")
            .setMessage(if (reLaunch) "验证失败，请重新进行人脸验证" else "继续播放视频前，请先进行人脸验证")
            .setCancelable(false)
            .setPositiveButton(if (reLaunch) "重新验证" else "开始验证", GoToFaceUploadListener(this, reLaunch))
            .show()
    }

    /**
     * Holds the supervision types compared with superVisionType, and the Int results of
     * getFreeVideo, which callers tell apart from a Video by type.
     */
    private companion object {
        const val unSupervisionInfo = 0//不需要补偿系统
        const val verificationCode = 1//验证码识别
        const val faceIdentify = 2//人脸识别

        private const val NO_PREVIEW_AND_FREE_VIDEO = 0
        private const val FREE_VIDEO_ALL_PLAYED = 1
        private const val FREE_VIDEO_URL_NULL = 2
    }

    /**
     * Builds the tab pages from course at construction. s_c_c has only the description, package
     * adds the package fragment, and any other type adds the chapter fragment. Only the visible
     * page is resumed.
     */
    inner class PageAdapter(fm: FragmentManager) :
        FragmentStatePagerAdapter(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        private lateinit var titles: Array<String>
        lateinit var fragments: Array<Fragment>

        init {
            course?.let { course ->
                when (course.type) {
                    "s_c_c" -> {
                        titles = arrayOf("简介")
                        fragments = arrayOf<Fragment>(TaoCourseDescFragment.newInstance(course))
                    }
                    "package" -> {
                        titles = arrayOf("简介", "课程")
                        fragments = arrayOf<Fragment>(
                            TaoCourseDescFragment.newInstance(course),
                            TaoCoursePackageFragment.newInstance(course, courseId)
                        )
                    }
                    else -> {
                        titles = arrayOf("简介", "目录")
                        fragments = arrayOf<Fragment>(
                            TaoCourseDescFragment.newInstance(course),
                            TaoCourseChapterFragment.newInstance(course)
                        )
                    }
                }
            }
        }

        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        /**
         * The page count follows titles, which has the same length as fragments in all three
         * branches.
         */
        override fun getCount(): Int {
            return titles.size
        }

        override fun getPageTitle(position: Int): CharSequence {
            return titles[position]
        }
    }
}
