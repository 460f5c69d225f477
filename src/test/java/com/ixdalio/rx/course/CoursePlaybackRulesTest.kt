/*
 * Plays course c2 on the course screen with 60-second stub videos and checks the saved progress
 * rules. The saved percent counts five seconds ahead, becomes 100% with position 0 at the end and
 * never drops afterwards. Leaving a section saves it under its own id. Record lookups pick the
 * latest by time. At the end, the countdown starts the next section only after the server accepts
 * the final save. A video that fails to play shows the player's message.
 */
package com.ixdalio.rx.course

import android.view.View
import com.ixdalio.rx.TestSupport
import com.ixdalio.rx.fragment.TaoCourseChapterFragment
import kotlinx.android.synthetic.main.activity_tao_course_info.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class CoursePlaybackRulesTest {
    @Before
    fun setUp() {
        TestSupport.reset()
        // Registered after the reset so the media URLs use the server's base URL.
        media()
    }

    /**
     * Closes the database helper that the tests opened through db.
     */
    @After
    fun tearDown() = db.close()

    @Test
    fun savedPercentAddsFiveSecondsResetsAtTheEndAndNeverDrops() {
        val c = open("c2")
        val a = c.get()
        a.cover_layout.performClick()
        playing("s211")
        idle(10)
        c.pause()
        // 10 s played plus five is 15 of 60 s, stored as 25%.
        assertEquals("25%", local("s211").playProgress)
        assertEquals(10f, local("s211").playPosition)
        c.resume()
        idle(46)
        c.pause()
        // At 56 s the five-second lead passes the 60 s end, so the percent is 100% and the
        // position resets to 0.
        assertEquals("100%", local("s211").playProgress)
        assertEquals(0f, local("s211").playPosition)
        c.resume()
        val catalogue = a.supportFragmentManager.fragments.filterIsInstance<TaoCourseChapterFragment>().single().requireView()
        catalogue.withText("TextView ")!!.performClick()
        // Replaying from the catalogue is the second start reported for s211.
        playing("s211", 2)
        assertTrue(catalogue.withText("TextView ")!!.isSelected)
        idle(10)
        c.pause()
        // After a replay to 10 s the percent stays at 100% instead of falling back to 25%.
        assertEquals("100%", local("s211").playProgress)
        assertEquals(10f, local("s211").playPosition)
    }

    @Test
    fun pickingASectionSavesThePlayingOneUnderItselfAndThePickedOneStartsFromItsOwn() {
        val c = open("c2")
        val a = c.get()
        a.cover_layout.performClick()
        playing("s211")
        idle(21)
        val catalogue = a.supportFragmentManager.fragments.filterIsInstance<TaoCourseChapterFragment>().single().requireView()
        catalogue.withText("ImageView")!!.performClick()
        playing("s212")
        TestSupport.idleUntil { reports("saveProgress", "s211").isNotEmpty() }
        // The server gets the 21 s position of the section being left.
        assertEquals(21.0, reports("saveProgress", "s211").single().params["study_location"]!!.toDouble(), 0.0)
        assertEquals(21f, local("s211").playPosition)
        c.pause()
        // The picked section has no local record until the pause saves one.
        assertNull(db.getCourseRecordByCourseIdChapterIdSectionId("c2", "ch21", "s212"))
        c.resume()
        idle(5)
        c.pause()
        assertEquals(5f, local("s212").playPosition)
        // The picked section starts from its own position, not from the 21 s of the section
        // before.
        assertTrue(reports("saveProgress", "s212").none { it.params["study_location"]!!.toDouble() > 5 })
    }

    @Test
    fun recordsAreFoundByCourseAndBySection() {
        db.save(record("ch21", "s211", 30f, "58%", "2024-01-01 10:00:00"))
        db.save(record("ch21", "s212", 12f, "28%", "2024-01-02 10:00:00"))
        db.save(record("ch21", "s211", 40f, "75%", "2024-01-01 11:00:00"))
        // The course-wide lookup returns the newest record by time, here s212 of the next day.
        assertEquals("s212", db.getRecordById("c2")!!.sectionId)
        // Of two records for the same section, the later one at 40 s is returned.
        assertEquals(40f, db.getCourseRecordByCourseIdChapterIdSectionId("c2", "ch21", "s211")!!.playPosition)
        assertNull(db.getCourseRecordByCourseIdChapterIdSectionId("c2", "ch22", "s211"))
        assertNull(db.getRecordById("c1"))
        // The record stamped exactly at the bound is left out, so only later ones are listed.
        assertEquals(listOf("s212"), db.getRecordsSince("2024-01-01 11:00:00").map { it.sectionId })
    }

    @Test
    fun countdownStartsTheNextSectionOnceTheServerSavedTheEnd() {
        // Starting at 55 s, the 60 s video ends within the next five seconds.
        db.save(record("ch21", "s211", 55f))
        val a = open("c2").get()
        a.cover_layout.performClick()
        playing("s211")
        idle(5)
        TestSupport.idleUntil { a.next_pb.visibility == View.VISIBLE }
        // The end was saved once before the countdown appeared.
        assertEquals(1, reports("saveProgress", "s211").size)
        assertEquals("即将播放下一章节", a.tip_text.text)
        idle(2)
        // Two seconds into the countdown the section has not changed. By the third it has.
        assertEquals("s211", a.currentSectionId)
        idle(1)
        assertEquals("s212", a.currentSectionId)
        assertEquals(View.GONE, a.tip_layout.visibility)
        playing("s212")
    }

    @Test
    fun failedSaveAtTheEndShowsItsToastAndStays() {
        db.save(record("ch21", "s211", 55f))
        val a = open("c2").get()
        a.cover_layout.performClick()
        playing("s211")
        // Dropping c2 from alice's purchases makes the server reject the final save.
        TestSupport.server.user("alice").bought.remove("c2")
        idle(6)
        TestSupport.idleUntil { ShadowToast.getTextOfLatestToast() == "进度提交失败" }
        // With the save rejected, the countdown never shows and the section stays.
        assertEquals(View.GONE, a.next_pb.visibility)
        assertEquals("s211", a.currentSectionId)
    }

    @Test
    fun unplayableVideoShowsThePlayersMessage() {
        // Makes the stub player throw when it opens s211's URL.
        ShadowMediaPlayer.addException(DataSource.toDataSource("${TestSupport.server.baseUrl}/media/s211.mp4"), IOException())
        val a = open("c2").get()
        a.cover_layout.performClick()
        playing("s211")
        assertEquals("大概是视频在火星吧,请联系客服咨询一下.", a.tip_text.text)
        // The cover stays visible over the failed video.
        assertEquals(View.VISIBLE, a.cover_layout.visibility)
    }
}
