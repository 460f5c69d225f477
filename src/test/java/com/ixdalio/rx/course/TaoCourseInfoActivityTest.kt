/*
 * Robolectric tests that drive the course detail screen against the stub server, and check its
 * views, dialogs, toasts, started intents and the reports the server records. Each test opens a
 * course by id, sometimes as another user or with `load = false`. With `load = false` the test
 * polls for the outcome itself instead of having it ready. It then acts on views reached through
 * Kotlin synthetic properties. `setUp` must call `TestSupport.reset()` before `media()`.
 * `tearDown` closes `db` after every test.
 */
package com.ixdalio.rx.course

import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.pm.ActivityInfo
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import com.ixdalio.rx.R
import com.ixdalio.rx.TestSupport
import com.ixdalio.rx.fragment.TaoCourseChapterFragment
import com.ixdalio.rx.fragment.TaoCourseDescFragment
import com.ixdalio.rx.fragment.TaoCoursePackageFragment
import kotlinx.android.synthetic.main.activity_tao_course_info.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class TaoCourseInfoActivityTest {
    @Before
    fun setUp() {
        // Reset runs first because several tests change the stub server's users (bought courses,
        // favours, comments), and those changes must not reach the next test.
        TestSupport.reset()
        media()
    }

    @After
    fun tearDown() = db.close()

    /**
     * Covers four course kinds. "scc1" has a single page with the tab strip gone. "c1" has two
     * titled tabs and opens on the first. "c2" opens on the catalogue at index 1. Package "pk1"
     * lists its courses, and tapping one starts the course screen with both its own id and the
     * package id.
     */
    @Test
    fun eachCourseTypeLaysOutItsTabs() {
        val scc = open("scc1").get()
        assertEquals(1, scc.pager.adapter!!.count)
        assertEquals(View.GONE, scc.tab_layout.visibility)
        val plain = open("c1").get()
        assertEquals(listOf("简介", "目录"), (0..1).map { plain.pager.adapter!!.getPageTitle(it) })
        assertEquals(0, plain.pager.currentItem)
        assertEquals(1, open("c2").get().pager.currentItem)
        val pkg = open("pk1").get()
        assertEquals(listOf("简介", "课程"), (0..1).map { pkg.pager.adapter!!.getPageTitle(it) })
        // `single()` fails the test if the package tab is missing or appears twice.
        val list = pkg.supportFragmentManager.fragments.filterIsInstance<TaoCoursePackageFragment>().single().requireView()
        list.withText("Kotlin basics")!!.performClick()
        val next = shadowOf(pkg).nextStartedActivity
        assertEquals("c1", next.getStringExtra("course_id"))
        assertEquals("pk1", next.getStringExtra("package_id"))
    }

    @Test
    fun expiredCourseShowsItsPanelAndATapRetries() {
        // Opened without waiting for a load, so the test can see the failure panel the server's
        // answer for c4 brings up.
        val a = open("c4", load = false).get()
        TestSupport.idleUntil { a.expiried_ll.visibility == View.VISIBLE }
        assertEquals(View.GONE, a.bootom_layout.visibility)
        // Adding c4 to alice's bought courses between the failure and the tap is what lets the
        // retry succeed and swap the panel for the bottom bar.
        TestSupport.server.user("alice").bought["c4"] = ""
        a.expiried_ll.performClick()
        TestSupport.idleUntil { a.course != null }
        assertEquals(View.GONE, a.expiried_ll.visibility)
        assertEquals(View.VISIBLE, a.bootom_layout.visibility)
    }

    @Test
    fun anotherFailureShowsItsMessageAndCloses() {
        // "nope" is no course the server knows, so the screen shows the server's message as a
        // toast and finishes itself.
        val a = open("nope", load = false).get()
        TestSupport.idleUntil { a.isFinishing }
        assertEquals("课程不存在", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun notBoughtAsksToJoinBeforeAnyPlay() {
        // Opened as bob, who has not bought c1, so every attempt to play is met by a join question
        // first.
        val a = open("c1", "bob").get()
        a.cover_layout.performClick()
        val first = ShadowDialog.getLatestDialog() as AlertDialog
        first.getButton(BUTTON_NEGATIVE).performClick()
        idle(0)
        assertFalse(first.isShowing)
        // Switching to the catalogue tab builds its fragment, which the next lookup needs.
        a.pager.currentItem = 1
        idle(1)
        val catalogue = a.supportFragmentManager.fragments.filterIsInstance<TaoCourseChapterFragment>().single().requireView()
        catalogue.withText("Hello world")!!.performClick()
        val second = ShadowDialog.getLatestDialog() as AlertDialog
        // Picking a section raises a new dialog rather than reusing the dismissed one.
        assertTrue(second !== first && second.isShowing)
        // Nothing about s112 is reported as started while the question is open.
        assertTrue(reports("startStudy", "s112").isEmpty())
        second.getButton(BUTTON_POSITIVE).performClick()
        // Confirming joins on the server, and the buy button disappears once the reloaded course
        // says it is bought.
        TestSupport.idleUntil { a.course?.isBuy == true }
        assertTrue("c1" in TestSupport.server.user("bob").bought)
        assertEquals(View.GONE, a.buy_button.visibility)
    }

    @Test
    fun buyButtonJoins() {
        val a = open("c1").get()
        a.buy_button.performClick()
        TestSupport.idleUntil { a.course?.isBuy == true }
        assertTrue("c1" in TestSupport.server.user("alice").bought)
    }

    /**
     * Resumes s221 from a local record at 40 s. Five seconds of play then a pause stores 45 s on
     * the server and locally. Fifteen more seconds reach 60 s, where the replay tip and button
     * show and the record reads 100%. Replay then plays s211.
     */
    @Test
    fun boughtCourseResumesSavesAndOffersReplayAfterTheLastSection() {
        db.save(record("ch22", "s221", 40f))
        val c = open("c2")
        val a = c.get()
        a.cover_layout.performClick()
        playing("s221")
        idle(5)
        c.pause()
        TestSupport.idleUntil { reports("saveProgress", "s221").isNotEmpty() }
        // 40 s saved plus the 5 s idled gives 45.
        assertEquals(45.0, reports("saveProgress", "s221").last().params["study_location"]!!.toDouble(), 0.0)
        assertEquals(45f, local("s221").playPosition)
        c.resume()
        idle(15)
        // From 45 s, 15 more give the 60 checked next.
        TestSupport.idleUntil { a.tip_text.text == "意犹未尽,再看一遍!" }
        assertEquals(View.VISIBLE, a.replay_btn.visibility)
        assertEquals(60.0, reports("saveProgress", "s221").last().params["study_location"]!!.toDouble(), 0.0)
        assertEquals("100%", local("s221").playProgress)
        a.replay_btn.performClick()
        playing("s211")
        assertEquals("s211", a.currentSectionId)
    }

    /**
     * c2 starts favoured for alice. Each menu tap flips the server's "course:c2" entry, and the
     * icon follows the server's answer.
     */
    @Test
    fun menuFavoursAndUnfavoursWithTheServer() {
        val a = open("c2").get()
        fun icon() = shadowOf(a.toolbar.menu.findItem(R.id.favar).icon).createdFromResId
        // The favour item is not there right after opening, so the test waits for it before
        // reading its icon.
        TestSupport.idleUntil { a.toolbar.menu.findItem(R.id.favar) != null }
        assertEquals(R.drawable.favared_icon, icon())
        a.toolbar.menu.performIdentifierAction(R.id.favar, 0)
        TestSupport.idleUntil { icon() == R.drawable.favar_icon }
        assertFalse("course:c2" in TestSupport.server.user("alice").favors)
        a.toolbar.menu.performIdentifierAction(R.id.favar, 0)
        TestSupport.idleUntil { icon() == R.drawable.favared_icon }
        assertTrue("course:c2" in TestSupport.server.user("alice").favors)
    }

    @Test
    fun commentIsRefusedBlankAndPostedOtherwise() {
        val a = open("c1").get()
        // Opens the comment input before typing into it.
        a.comment_tool_layout.performClick()
        a.comment_text.setText("  ")
        a.comment_btn.performClick()
        // Spaces alone count as empty: the field gets the error text and nothing is posted.
        assertEquals("评论内容不能为空", a.comment_text.error)
        a.comment_text.setText("Nice course")
        a.comment_btn.performClick()
        TestSupport.idleUntil { a.comment_text.text.isNullOrEmpty() }
        // Exactly one matching comment, under the signed-in user's nickname, shows the tap posted
        // it once.
        assertEquals(1, TestSupport.server.data.comments.count { it.content == "Nice course" && it.nickName == "Alice" })
        val desc = a.supportFragmentManager.fragments.filterIsInstance<TaoCourseDescFragment>().single().requireView()
        TestSupport.idleUntil { desc.withText("Alice: Nice course") != null }
    }

    /**
     * Runs the same round twice, leaving full screen once by the back key and once by the toolbar
     * Up button. Entering full screen turns landscape, sets the window's full-screen flag, and
     * hides the favour item and the container. Leaving restores all three. The press is used up by
     * leaving, so the activity does not finish.
     */
    @Test
    fun fullScreenTurnsToLandscapeAndBackOrNavigationReturns() {
        val a = open("c2").get()
        // The Up button is found by the content description AppCompat gives it.
        val up = a.getString(androidx.appcompat.R.string.abc_action_bar_up_description)
        for (leave in listOf({ a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)) }, { a.toolbar.described(up).performClick() })) {
            a.video_view.described("全屏").performClick()
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.requestedOrientation)
            assertTrue(a.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN != 0)
            assertFalse(a.toolbar.menu.findItem(R.id.favar).isVisible)
            assertEquals(View.GONE, a.container.visibility)
            leave()
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.requestedOrientation)
            assertTrue(a.toolbar.menu.findItem(R.id.favar).isVisible)
            assertEquals(View.VISIBLE, a.container.visibility)
            assertFalse(a.isFinishing)
        }
    }
}
