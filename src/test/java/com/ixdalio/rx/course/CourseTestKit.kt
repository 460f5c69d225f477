package com.ixdalio.rx.course

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.ixdalio.rx.TestSupport
import com.ixdalio.rx.activity.TaoCourseInfoActivity
import com.ixdalio.rx.entity.CourseRecord
import com.ixdalio.rx.helper.RxDbHelp
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.time.Duration

val app: Context get() = ApplicationProvider.getApplicationContext()
val db: RxDbHelp get() = RxDbHelp.getHelper(app)

/** The device's part: the stub server's section videos, 60 s each, ready at once. */
fun media() = listOf("s111", "s112", "s211", "s212", "s221").forEach {
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("${TestSupport.server.baseUrl}/media/$it.mp4"), ShadowMediaPlayer.MediaInfo(60_000, 0))
}

/** Starts the course screen as Android does, signed in as [user], and waits for the course when [load]. */
fun open(courseId: String, user: String = "alice", load: Boolean = true): ActivityController<TaoCourseInfoActivity> {
    TestSupport.signIn(app, user)
    val c = Robolectric.buildActivity(TaoCourseInfoActivity::class.java, Intent(app, TaoCourseInfoActivity::class.java).putExtra("course_id", courseId)).setup()
    if (load) TestSupport.idleUntil { c.get().course != null }
    return c
}

/** Lets [seconds] pass on the main looper (the tasks due at the last moment included). */
fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(seconds * 1000 + 100))

fun record(chapterId: String, sectionId: String, position: Float, progress: String? = null, time: String = "2024-01-01 10:00:00") =
    CourseRecord().apply {
        courseId = "c2"
        this.chapterId = chapterId
        this.sectionId = sectionId
        playPosition = position
        playProgress = progress
        create_time = time
    }

fun local(sectionId: String) = db.getCourseRecordByCourseIdChapterIdSectionId("c2", if (sectionId == "s221") "ch22" else "ch21", sectionId)!!

fun reports(kind: String, sectionId: String) = synchronized(TestSupport.server) {
    TestSupport.server.records.filter { it.kind == kind && (it.params["section_id"] ?: it.params["sectionId"]) == sectionId }
}

/** Waits until [sectionId] has been reported started [times] times, then lets the player start. */
fun playing(sectionId: String, times: Int = 1) {
    TestSupport.idleUntil { reports("startStudy", sectionId).size >= times }
    shadowOf(Looper.getMainLooper()).idle()
}

fun View.withText(prefix: String): View? = when {
    this is TextView && text.startsWith(prefix) -> this
    this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).withText(prefix) }
    else -> null
}

fun View.described(description: String): View =
    ArrayList<View>().also { findViewsWithText(it, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION) }.first()
