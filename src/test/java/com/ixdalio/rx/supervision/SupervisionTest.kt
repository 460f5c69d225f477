/*
 * Drives TaoCourseInfoActivity through video study with supervision points, checking playback
 * position and what the stub server recorded. setUp registers a 60-second media entry for every
 * section video, and tearDown closes the database helper. play opens a course and taps a section,
 * advance moves main-looper time one second at a time, and reports lists the parameters of
 * recorded requests. faceCheck and capture build the activity the course screen started from its
 * intent, act on it, and hand its result back with receiveResult.
 */
package com.ixdalio.rx.supervision

import android.app.Activity
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.ixdalio.rx.R
import com.ixdalio.rx.TestSupport
import com.ixdalio.rx.activity.TaoCourseInfoActivity
import com.ixdalio.rx.camera.VideoCaptureActivity
import com.ixdalio.rx.camera.view.CameraButton
import com.ixdalio.rx.face.FaceAuthorizeActivity
import com.ixdalio.rx.helper.RxDbHelp
import com.otaliastudios.cameraview.CameraListener
import com.otaliastudios.cameraview.CameraView
import com.otaliastudios.cameraview.VideoResult
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowActivity.IntentForResult
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SupervisionTest {
    private val server = TestSupport.server
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Assigned by play; reading activity before play has run throws.
     */
    private lateinit var controller: ActivityController<TaoCourseInfoActivity>
    private val activity get() = controller.get()

    @Before
    fun setUp() {
        TestSupport.reset()
        TestSupport.signIn(app)
        server.data.courses.flatMap { it.chapters }.flatMap { it.sections }.forEach {
            // Each entry lasts 60,000 ms and has a preparation delay of 0.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(it.video), ShadowMediaPlayer.MediaInfo(60_000, 0))
        }
    }

    @After
    fun tearDown() = RxDbHelp.getHelper(app).close()

    /**
     * Depth-first search that checks the view itself before its children and returns the first
     * match, or null.
     */
    private fun <T : View> View.find(type: Class<T>, test: (T) -> Boolean = { true }): T? =
        if (type.isInstance(this) && test(type.cast(this))) type.cast(this)
        else (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).find(type, test) } }

    /** Opens the course as Android does and taps the section in its catalogue; returns once the section info is in. */
    private fun play(courseId: String, sectionId: String) {
        controller = Robolectric.buildActivity(
            TaoCourseInfoActivity::class.java, Intent(app, TaoCourseInfoActivity::class.java).putExtra("course_id", courseId)
        ).setup()
        val name = server.data.courses.first { it.id == courseId }.chapters.flatMap { it.sections }.first { it.id == sectionId }.name
        // Re-evaluated on each poll because the catalogue fills in asynchronously; matches the
        // first TextView whose text starts with the section name.
        val item = { activity.window.decorView.find(TextView::class.java) { it.text.startsWith(name) } }
        TestSupport.idleUntil { item() != null }
        item()!!.performClick()
        // Returns only once the server holds a startStudy record for this section.
        TestSupport.idleUntil { reports("startStudy").any { it["sectionId"] == sectionId } }
    }

    private fun advance(seconds: Int) = repeat(seconds) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) }

    /**
     * The playback position in seconds, read from the SeekBar inside the video view.
     */
    private fun position() = activity.findViewById<View>(R.id.video_view).find(SeekBar::class.java)!!.progress

    private fun reports(kind: String) = server.records.filter { it.kind == kind }.map { it.params }

    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun message(d: AlertDialog) = d.findViewById<TextView>(android.R.id.message)?.text?.toString()

    /** The next screen started for a result, past the camera view's permission requests. */
    private fun started(): IntentForResult? {
        shadowOf(Looper.getMainLooper()).idle()
        // Skips queued requests that have no component, such as permission requests, and returns
        // null once none are left.
        return generateSequence { shadowOf(activity).nextStartedActivityForResult }.firstOrNull { it.intent.component != null }
    }

    /** Runs the face check the course screen started: [answer] acts on the SDK stand-in's screen; the result goes back. */
    private fun faceCheck(answer: (android.app.AlertDialog) -> Unit): Int {
        TestSupport.idleUntil { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val request = started()!!
        // The request code the course screen uses for the face check.
        assertEquals(123, request.requestCode)
        val face = Robolectric.buildActivity(FaceAuthorizeActivity::class.java, request.intent).setup().get()
        answer(ShadowAlertDialog.getLatestAlertDialog())
        TestSupport.idleUntil { face.isFinishing }
        val code = shadowOf(face).resultCode
        // FaceAuthorizeActivity.is_authorized must agree with whether the result was OK.
        assertEquals(code == Activity.RESULT_OK, FaceAuthorizeActivity.is_authorized())
        shadowOf(activity).receiveResult(request.intent, code, shadowOf(face).resultIntent)
        return code
    }

    /** The camera's part: it has recorded and calls the screen's CameraListener. */
    private fun deliverRecording(capture: VideoCaptureActivity) {
        // VideoResult and its Stub have non-public constructors, so reflection builds an empty
        // result.
        val stub = VideoResult.Stub::class.java.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
        val result = VideoResult::class.java.getDeclaredConstructor(VideoResult.Stub::class.java).apply { isAccessible = true }.newInstance(stub)
        val camera = capture.findViewById<CameraView>(R.id.videoCaptureCameraView)
        @Suppress("UNCHECKED_CAST")
        (CameraView::class.java.getDeclaredField("mListeners").apply { isAccessible = true }.get(camera) as List<CameraListener>)
            .forEach { it.onVideoTaken(result) }
    }

    /** Opens the capture screen that the course screen started, records and confirms; [video] is what the camera wrote. */
    private fun capture(request: IntentForResult, video: ByteArray, retake: Boolean = false) {
        assertEquals(2321, request.requestCode)
        val capture = Robolectric.buildActivity(VideoCaptureActivity::class.java, request.intent).setup().get()
        val record = capture.findViewById<CameraButton>(R.id.videoCaptureCameraButton)
        val buttons = listOf(record, capture.findViewById(R.id.videoCaptureCameraConfirmButton), capture.findViewById<View>(R.id.videoCaptureCameraReTakeButton))
        // The record button counts down from 3 and shows 2 after one second.
        assertEquals("3", record.text)
        record.performClick()
        advance(1)
        assertEquals("2", record.text)
        deliverRecording(capture)
        // Once a recording arrives, record is hidden and confirm and retake are shown.
        assertEquals(listOf(View.INVISIBLE, View.VISIBLE, View.VISIBLE), buttons.map { it.visibility })
        if (retake) {
            // Retake restores the buttons and the countdown; a full three seconds then reaches 0.
            buttons[2].performClick()
            assertEquals(listOf(View.VISIBLE, View.INVISIBLE, View.INVISIBLE), buttons.map { it.visibility })
            assertEquals("3", record.text)
            record.performClick()
            advance(3)
            assertEquals("0", record.text)
            deliverRecording(capture)
            // Back while a recording awaits confirmation does not finish the screen.
            listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP).forEach { capture.dispatchKeyEvent(KeyEvent(it, KeyEvent.KEYCODE_BACK)) }
            assertFalse(capture.isFinishing)
        }
        buttons[1].performClick()
        assertTrue(capture.isFinishing)
        val result = shadowOf(capture).resultIntent
        (result.getSerializableExtra("videoFile") as File).writeBytes(video)
        shadowOf(activity).receiveResult(request.intent, shadowOf(capture).resultCode, result)
    }

    @Test
    fun studyIsReportedFromStartToEnd() {
        play("c2", "s212")
        advance(45)
        TestSupport.idleUntil { reports("studyHour").size == 3 }
        // Over 45 seconds the study-hour reports carry play times 0, 21 and 42; sorting removes
        // any dependence on the order they were recorded.
        assertEquals(listOf(0, 21, 42), reports("studyHour").map { it["playTime"]!!.toInt() }.sorted())
        // Tearing the screen down sends exactly one endStudy for the section.
        controller.pause().stop().destroy()
        TestSupport.idleUntil { reports("endStudy").isNotEmpty() }
        assertEquals("s212", reports("endStudy").single()["sectionId"])
    }

    @Test
    fun verificationCodeAtSupervisionPoint() {
        play("c3", "s311")
        advance(7)
        // The s311 point pauses playback at 5 seconds even though seven seconds passed.
        assertEquals(5, position())
        val d = dialog()
        val image = d.findViewById<ImageView>(R.id.verificationCodeImageView)!!
        TestSupport.idleUntil { image.drawable is BitmapDrawable }
        val first = (image.drawable as BitmapDrawable).bitmap
        // The code image is 112 pixels wide.
        assertEquals(112, first.width)
        d.findViewById<View>(R.id.verificationCodeReRefreshButton)!!.performClick()
        // Refreshing asks the server for a second code and replaces the bitmap.
        TestSupport.idleUntil { server.codes.size == 2 && (image.drawable as BitmapDrawable).bitmap !== first }
        val ok = d.getButton(BUTTON_POSITIVE)
        ok.performClick()
        // Confirming with an empty field only shows a toast; a wrong code keeps the dialog open.
        assertEquals(app.getString(R.string.please_fill_verification), ShadowToast.getTextOfLatestToast())
        val edit = d.findViewById<EditText>(R.id.verificationCodeEditText)!!
        edit.setText("x")
        ok.performClick()
        TestSupport.idleUntil { ShadowToast.getTextOfLatestToast() == "验证码错误" }
        assertTrue(d.isShowing)
        // The newest code the server issued is the valid one.
        edit.setText(server.codes.values.last().code)
        ok.performClick()
        TestSupport.idleUntil { !d.isShowing }
        // The report carries study time 5, and playback then moves from 5 to 6.
        assertEquals("5", reports("verification").single()["videoStudyTime"])
        advance(1)
        assertEquals(6, position())
    }

    @Test
    fun faceCheckBeforePlaying() {
        play("c3", "s314")
        // For s314 the dialog appears before playing starts, and the position stays at 0 through
        // three seconds.
        TestSupport.idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        advance(3)
        assertEquals(0, position())
        assertEquals("继续播放视频前，请先进行人脸验证", message(dialog()))
        dialog().getButton(BUTTON_POSITIVE).performClick()
        assertEquals(Activity.RESULT_OK, faceCheck { it.getButton(BUTTON_POSITIVE).performClick() })
        advance(2)
        // After a successful face check, two seconds advance the position to 2.
        assertEquals(2, position())
        val report = reports("faceCompare").single()
        // There is one faceCompare report for this section and user, with compare mode 2.
        assertEquals(listOf("s314", "u1001", "2"), listOf(report["resCode"], report["studentUserCode"], report["compareMode"]))
    }

    @Test
    fun refusedOrAbandonedFaceCheckIsAskedAgain() {
        play("c3", "s312")
        advance(5)
        TestSupport.idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        advance(2)
        assertEquals(5, position())
        dialog().getButton(BUTTON_POSITIVE).performClick()
        // Refusing with the negative button and leaving with back both return RESULT_CANCELED and
        // bring the ask-again dialog back. Each attempt takes a new face code, two in all.
        assertEquals(Activity.RESULT_CANCELED, faceCheck { it.getButton(BUTTON_NEGATIVE).performClick() })
        assertEquals("验证失败，请重新进行人脸验证", message(dialog()))
        dialog().getButton(BUTTON_POSITIVE).performClick()
        assertEquals(Activity.RESULT_CANCELED, faceCheck { it.onBackPressed() })
        assertEquals(2, server.faceCodes.size)
        dialog().getButton(BUTTON_POSITIVE).performClick()
        assertEquals(Activity.RESULT_OK, faceCheck { it.getButton(BUTTON_POSITIVE).performClick() })
        // Only the successful attempt is reported, at study time 5.
        assertEquals("5", reports("faceCompare").single()["videoStudyTime"])
        advance(1)
        assertEquals(6, position())
    }

    @Test
    fun videoIsCapturedAndUploaded() {
        play("c3", "s313")
        advance(7)
        assertEquals(5, position())
        // 2048 bytes of a cycling pattern, so the upload can be compared byte for byte.
        val video = ByteArray(2048) { it.toByte() }
        capture(started()!!, video, retake = true)
        // While the upload runs, the dialog with the upload progress bar is showing.
        assertTrue(dialog().isShowing && dialog().findViewById<View>(R.id.uploadProgressBar) != null)
        TestSupport.idleUntil { reports("recordVideo").isNotEmpty() }
        val url = reports("recordVideo").single()["recordVideoUrl"]!!
        // The server stored exactly the bytes written for the recording, under the url's path.
        assertArrayEquals(video, server.uploads[url.removePrefix(server.baseUrl)])
        assertFalse(dialog().isShowing)
        advance(1)
        assertEquals(6, position())
        // Reaching 5 seconds again starts no new capture, because the point has already fired.
        activity.onProgress(60, 5)
        assertNull(started())
    }

    @Test
    fun failedUploadOffersToRecordAgain() {
        play("c3", "s313")
        advance(5)
        // An empty video makes the upload fail with the server's toast and a dialog offering to
        // record again.
        capture(started()!!, ByteArray(0))
        TestSupport.idleUntil { message(dialog()) == app.getString(R.string.please_upload_video_again) }
        assertEquals("没有文件", ShadowToast.getTextOfLatestToast())
        // Reaching 5 seconds while that dialog is up starts nothing new.
        activity.onProgress(60, 5)
        dialog().getButton(BUTTON_POSITIVE).performClick()
        val again = started()!!
        // The retry asks for a three-second recording, and only one capture is started.
        assertEquals(3, again.intent.getIntExtra(VideoCaptureActivity.videoDurationKey, 0))
        assertNull(started())
        capture(again, ByteArray(10))
        TestSupport.idleUntil { reports("recordVideo").isNotEmpty() }
    }

    @Test
    fun eachPointFiresOnceAndOneCheckAtATime() {
        play("c3", "s311")
        advance(5)
        val d = dialog()
        // While the code dialog is open, progress at 5 and 8 opens no further dialog.
        activity.onProgress(60, 5)
        activity.onProgress(60, 8)
        assertSame(d, ShadowDialog.getLatestDialog())
        TestSupport.idleUntil { server.codes.size == 1 && d.findViewById<ImageView>(R.id.verificationCodeImageView)!!.drawable != null }
        d.findViewById<EditText>(R.id.verificationCodeEditText)!!.setText(server.codes.values.single().code)
        d.getButton(BUTTON_POSITIVE).performClick()
        TestSupport.idleUntil { !d.isShowing }
        // After the code is accepted, revisiting 5 and 8 opens nothing, so each point fires once.
        activity.onProgress(60, 5)
        activity.onProgress(60, 8)
        assertSame(d, ShadowDialog.getLatestDialog())
    }
}
