/*
 * Tests for the download manager screen in its two modes, picked by the "downloaded" extra: the
 * queue list and the grouped list of finished files. Also covered are the `Download` queue rules
 * and the offline video player. Downloads are seeded through DocTestKit's `item` and `download`.
 * Holding the stub server's lock keeps a started download in the running state long enough to look
 * at it.
 */
package com.ixdalio.rx.documents

import android.content.Intent
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixdalio.qx.download.Download
import com.ixdalio.rx.R
import com.ixdalio.rx.TestSupport
import com.ixdalio.rx.activity.DownloadActivity
import com.ixdalio.rx.activity.TaoCourseDownVideoActivity
import com.ixdalio.rx.entity.CourseRecord
import com.ixdalio.rx.helper.RxDbHelp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DownloadTest {
    /**
     * Set by `open`. Tests that check started activities read them from it.
     */
    private lateinit var activity: DownloadActivity

    @Before
    fun setUp() {
        TestSupport.reset()
        TestSupport.signIn(app)
        network(android.net.ConnectivityManager.TYPE_WIFI)
    }

    private fun open(downloaded: Boolean): RecyclerView {
        val intent = Intent(app, DownloadActivity::class.java).putExtra("downloaded", downloaded)
        activity = Robolectric.buildActivity(DownloadActivity::class.java, intent).setup().get()
        // The list is the first child the activity places inside `download_content`.
        return activity.findViewById<FrameLayout>(R.id.download_content).getChildAt(0) as RecyclerView
    }

    /**
     * A failed video retried on tap ends as downloaded. A paused one, started under the lock,
     * shows running, and a second tap pauses it. Once the lock is released it shows paused, and a
     * third tap resumes it to completion. Tapping the first row opens the offline player. In edit
     * mode its delete button removes the item from the queue and its file from disk.
     */
    @Test
    fun downloadListRetriesPausesResumesOpensAndDeletes() {
        val failed = item("s111", "ch11", -1, type = "video", path = "/media/s111.mp4")
        val paused = item("s112", "ch11", type = "video", path = "/media/s112.mp4")
        Download.add(failed)
        Download.add(paused)
        val rv = open(false)
        assertEquals(listOf("下载失败", "已暂停"), rows(rv).map { it.text(R.id.download_tv) })
        rows(rv)[0].click(R.id.download_button)
        TestSupport.idleUntil { rows(rv)[0].text(R.id.download_tv) == "已下载" }
        // The stub server answers nothing while its lock is held, so the download stays running.
        synchronized(TestSupport.server) {
            rows(rv)[1].click(R.id.download_button)
            // `Download.changes` holding `paused` shows the start has been applied before the
            // label is read.
            TestSupport.idleUntil { Download.changes.value === paused }
            assertEquals("下载中", rows(rv)[1].text(R.id.download_tv))
            // This pause must happen inside the lock, or the download could finish before it.
            rows(rv)[1].click(R.id.download_button)
        }
        TestSupport.idleUntil { rows(rv)[1].text(R.id.download_tv) == "已暂停" }
        rows(rv)[1].click(R.id.download_button)
        TestSupport.idleUntil { paused.status == 3 }
        rows(rv)[0].performClick()
        assertEquals(TaoCourseDownVideoActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        activity.findViewById<View>(R.id.download_edit).performClick()
        assertEquals(View.VISIBLE, rows(rv)[0].findViewById<View>(R.id.download_delete_ib).visibility)
        rows(rv)[0].click(R.id.download_delete_ib)
        assertEquals(listOf(paused), Download.getDownloadItems())
        assertFalse(File(failed.location).exists())
        assertEquals(1, rows(rv).size)
    }

    /**
     * Group rows and lone-item rows carry a title view, and child rows do not. Children are
     * therefore listed as "-" plus their text, which makes expansion visible in one list.
     */
    private fun titles(rv: RecyclerView) = rows(rv).map {
        it.findViewById<TextView?>(R.id.downloaded_title_tv)?.text?.toString() ?: ("-" + it.text(R.id.downloaded_child_tv))
    }

    /**
     * Groups follow the group title, not the column: B holds d3 from col1 and d6 from col3. Group
     * C's single video is shown by its own title, s111. Opening one group closes the other,
     * tapping an open group closes it, and the lone item opens the player. Deleting both children
     * of A drops the group.
     */
    @Test
    fun downloadedListExpandsOneGroupAtATimeOpensALoneItemAndDropsAnEmptiedGroup() {
        download(listOf(item("d1", "col1", group = "A"), item("d2", "col1", group = "A"), item("d3", "col1", group = "B"),
            item("d6", "col3", group = "B"), item("s111", "ch11", group = "C", type = "video", path = "/media/s111.mp4")))
        val rv = open(true)
        assertEquals(listOf("A", "B", "s111"), titles(rv))
        assertEquals(listOf("2课件", "2课件", "1课件"), rows(rv).map { it.text(R.id.downloaded_count_tv) })
        rows(rv)[0].performClick()
        assertEquals(listOf("A", "-d1", "-d2", "B", "s111"), titles(rv))
        // Index 3 is B, because A's two children sit at 1 and 2.
        rows(rv)[3].performClick()
        assertEquals(listOf("A", "B", "-d3", "-d6", "s111"), titles(rv))
        rows(rv)[1].performClick()
        assertEquals(listOf("A", "B", "s111"), titles(rv))
        rows(rv)[2].performClick()
        assertEquals(TaoCourseDownVideoActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // A is opened again so its children can be deleted in edit mode.
        rows(rv)[0].performClick()
        activity.findViewById<View>(R.id.download_edit).performClick()
        rows(rv)[1].click(R.id.downloaded_child_delete_ib)
        assertEquals(listOf("A", "-d2", "B", "s111"), titles(rv))
        // After the first delete, index 1 is d2, the last child of A.
        rows(rv)[1].click(R.id.downloaded_child_delete_ib)
        assertEquals(listOf("B", "s111"), titles(rv))
        assertEquals(listOf("d3", "d6", "s111"), Download.getDownloadItems().map { it.section_id })
    }

    /**
     * A downloaded 60 s video resumes from a saved 20 s. Pausing before any progress leaves 20 s
     * and no percentage. After about five seconds of play the record holds the new position, its
     * percentage and the group title as course name. Playing on to the end stores position 0 and
     * 100%, and the player finishes.
     */
    @Test
    fun aDownloadedVideoPlaysFromItsSavedPositionAndSavesItsRecord() {
        val video = item("s111", "ch11", group = "Kotlin basics", type = "video", path = "/media/s111.mp4").apply { course_id = "c1" }
        download(listOf(video))
        val db = RxDbHelp.getHelper(app)
        db.save(CourseRecord().apply { courseId = "c1"; chapterId = "ch11"; sectionId = "s111"; playPosition = 20f })
        // Gives the shadow player a 60000 ms duration and no preparation delay for this file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.location), ShadowMediaPlayer.MediaInfo(60000, 0))
        rows(open(true))[0].performClick()
        val player = Robolectric.buildActivity(TaoCourseDownVideoActivity::class.java, shadowOf(activity).nextStartedActivity).setup()
        val record = { db.getCourseRecordByCourseIdChapterIdSectionId("c1", "ch11", "s111")!! }
        // Left before the player tells any progress: the saved position stands.
        player.pause()
        assertEquals(listOf(20f, null), listOf(record().playPosition, record().playProgress))
        player.resume()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        player.pause()
        // About five seconds on from the saved 20 s, so 24 or 25 s: 48% or 50% with the 5 s the rounding adds.
        assertEquals(listOf(true, true, "s111"), listOf(record().playPosition in 24f..25f,
            record().playProgress == (if (record().playPosition == 24f) "48%" else "50%"), record().courseName))
        player.resume()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40))
        // 20 + 5 + 40 s goes past the 60 s end, so the record holds 0 and 100%.
        assertEquals(listOf(0f, "100%"), listOf(record().playPosition, record().playProgress))
        assertTrue(player.get().isFinishing)
    }

    /**
     * Status 0 shows not started, 1 paused, 2 running, and -1 failed in red. Progress text is in
     * M: 2,500,000 of 5,000,000 shows "2M/5M". The bar uses bytes while they fit, so its max is
     * 5,000,000 and its progress 2,500,000. For 3,000,000,000, which is past `Int` range, it falls
     * back to M: max 3000, progress 1500.
     */
    @Test
    fun downloadRowsShowStatusSizeAndProgress() {
        Download.add(item("d1", "c", 0))
        Download.add(item("d2", "c", 1))
        Download.add(item("d3", "c", 2).apply { download_size = 2_500_000; total_size = 5_000_000 })
        Download.add(item("d4", "c", -1))
        Download.add(item("d5", "c", 2).apply { download_size = 1_500_000_000; total_size = 3_000_000_000 })
        val rows = rows(open(false))
        assertEquals(listOf("未开始", "已暂停", "下载中", "下载失败", "下载中"), rows.map { it.text(R.id.download_tv) })
        assertEquals(listOf(false, false, false, true, false), rows.map { it.findViewById<TextView>(R.id.download_tv).currentTextColor == Color.RED })
        assertEquals(listOf("2M/5M", "1500M/3000M"), listOf(rows[2], rows[4]).map { it.text(R.id.download_progress_tv) })
        val bars = rows.map { it.findViewById<ProgressBar>(R.id.download_progress_pb) }
        assertEquals(listOf(5_000_000, 2_500_000, 3000, 1500), listOf(bars[2].max, bars[2].progress, bars[4].max, bars[4].progress))
    }

    /**
     * `add` returns false for a new object with the same ids. Under the lock, first runs (status
     * 2) while second waits at 1. `reset` sets `left`, marked running but not started, back to 1
     * and leaves the running first alone. After the lock is released both finish, and all three
     * items stay in the list.
     */
    @Test
    fun theQueueRunsOneAtATimeRefusesDuplicatesAndResetsWhatWasLeftRunning() {
        val first = item("d1", "col1")
        val second = item("d3", "col1")
        val left = item("d6", "col3", 2)
        assertTrue(Download.add(first))
        assertFalse(Download.add(item("d1", "col1")))
        Download.add(second)
        Download.add(left)
        synchronized(TestSupport.server) {
            Download.start(first)
            Download.start(second)
            TestSupport.idleUntil { first.status == 2 }
            Download.reset()
            assertEquals(listOf(2, 1, 1), listOf(first, second, left).map { it.status })
        }
        TestSupport.idleUntil { first.status == 3 && second.status == 3 }
        assertEquals(3, Download.getDownloadItems().size)
    }
}
