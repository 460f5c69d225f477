/*
 * Tests for the home activity launched as the launcher entry: its three tabs, the first-start
 * category dialog, the ad overlay, the double back press, the sync broadcasts, pending push
 * content and progress upload on resume. `setUp` clears the push content and info kept on
 * `RxApplication` as well as the stub server. Tests that don't deal with the category dialog call
 * `chosen()` before launching.
 */
package com.ixdalio.rx.home

import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import android.widget.RadioButton
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.ixdalio.adsmodule.AdsUtil
import com.ixdalio.rx.R
import com.ixdalio.rx.RxApplication
import com.ixdalio.rx.TestSupport
import com.ixdalio.rx.activity.MainActivity
import com.ixdalio.rx.activity.MainActivity.SyncConfigChangeReceiver.Companion.LOGIN_ACTION
import com.ixdalio.rx.activity.MainActivity.SyncConfigChangeReceiver.Companion.LOGOUT_ACTION
import com.ixdalio.rx.activity.MainActivity.SyncConfigChangeReceiver.Companion.PUSH_ACTION
import com.ixdalio.rx.activity.TaoCourseInfoActivity
import com.ixdalio.rx.entity.CourseRecord
import com.ixdalio.rx.fragment.ToolbarFragment
import com.ixdalio.rx.helper.RxDbHelp
import com.ixdalio.rx.message.MessageListActivity
import com.ixdalio.rx.network.ad.Ad
import com.ixdalio.rx.network.user.UserModel
import com.ixdalio.rx.rongxueanalytics.RXAnalyties
import com.ixdalio.rx.utils.PreferenceUtils
import com.ixdalio.rx.utils.UserManager
import com.ixdalio.rx.view.NoScrollViewPager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Read on each use, so every test sees the application and server as they are after reset.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val server get() = TestSupport.server

    @Before
    fun setUp() {
        TestSupport.reset()
        // Push content and app info are kept on `RxApplication`, not on an activity, so they are
        // cleared separately from reset.
        RxApplication.setbDPushCustomContent(null)
        RxApplication.setRxInfo(null, null)
    }

    private fun launch(): ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup()

    /**
     * The first test, which does not call this, is the one that meets the category dialog.
     */
    private fun chosen() {
        PreferenceUtils(app).userTags = ""
    }

    private fun <T : View> MainActivity.view(id: Int): T = findViewById(id)

    /**
     * Signed in as alice, the home screen has three pages and opens on home. The dialog's grid
     * fills with two tags, and picking the first saves "IT|" on the server and locally. A second
     * launch does not ask again: once its ad fetch has filled the emptied ad store, only one
     * dialog has ever been shown.
     */
    @Test
    fun startShowsHomeWithThreeTabsAndTheCategoryChoiceOnlyFirst() {
        TestSupport.signIn(app)
        val a = launch().get()
        val vp = a.view<NoScrollViewPager>(R.id.fragment_content_vp)
        assertEquals(3, vp.adapter!!.count)
        assertEquals(0, vp.currentItem)
        assertTrue(a.view<RadioButton>(R.id.home_rb).isChecked)
        TestSupport.idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val grid = grid(dialog.window!!.decorView)!!
        TestSupport.idleUntil { grid.childCount == 2 }
        grid.getChildAt(0).performClick()
        dialog.getButton(BUTTON_POSITIVE).performClick()
        TestSupport.idleUntil { server.user("alice").title == "IT|" }
        assertEquals("IT|", PreferenceUtils(app).userTags)
        // Emptying the store, then waiting for the second launch to refill it, marks when that
        // launch has done its start-up work.
        AdsUtil.saveHomePopupAd(listOf())
        launch()
        TestSupport.idleUntil { AdsUtil.getHomePopupAd().isNotEmpty() }
        assertEquals(1, ShadowDialog.getShownDialogs().size)
    }

    /**
     * Depth-first search for the first GridView in the dialog's view tree.
     */
    private fun grid(v: View): GridView? =
        v as? GridView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { grid(g.getChildAt(it)) } }

    /**
     * With nobody signed in, confirming shows the server's refusal as a toast, and the stored tags
     * are left as they were.
     */
    @Test
    fun categoryChoiceWithoutAUserIsKeptAndTheRefusalShown() {
        launch()
        TestSupport.idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(BUTTON_POSITIVE).performClick()
        TestSupport.idleUntil { ShadowToast.getTextOfLatestToast() == "用户不存在" }
        assertEquals("", PreferenceUtils(app).userTags)
    }

    /**
     * Radio buttons move the pager and pager moves check the matching button. `top` reads each
     * page toolbar's top padding, which is positive and the same on every page.
     */
    @Test
    fun tabsAndPagesDriveEachOtherAndTheStatusBarFollowsThePage() {
        chosen()
        val a = launch().get()
        val vp = a.view<NoScrollViewPager>(R.id.fragment_content_vp)
        fun top(page: Int) = ((vp.adapter as MainActivity.PageAdapter).getItem(page) as ToolbarFragment).fragmentToolbar!!.paddingTop
        val bar = top(0)
        assertTrue(bar > 0)
        a.view<RadioButton>(R.id.course_category).performClick()
        assertEquals(1, vp.currentItem)
        assertEquals(bar, top(1))
        vp.currentItem = 2
        assertTrue(a.view<RadioButton>(R.id.mine_rb).isChecked)
        assertFalse(a.view<RadioButton>(R.id.course_category).isChecked)
        a.view<RadioButton>(R.id.home_rb).performClick()
        assertEquals(0, vp.currentItem)
        assertEquals(bar, top(0))
    }

    /**
     * Two stored ads show the overlay. Tapping the course ad opens the course screen for c1 and
     * hides the overlay.
     */
    @Test
    fun storedAdsShowOverThePageAndATapOpensTheirTarget() {
        chosen()
        AdsUtil.saveHomePopupAd(listOf(Ad("a1", "x", "", courseId = "c1"), Ad("a2", "y", "", url = "https://api.example/p")))
        val a = launch().get()
        assertEquals(View.VISIBLE, a.view<View>(R.id.ad_rl).visibility)
        val ads = a.view<RecyclerView>(R.id.home_ads)
        assertEquals(2, ads.adapter!!.itemCount)
        TestSupport.idleUntil { ads.childCount > 0 }
        ads.getChildAt(0).performClick()
        val next = shadowOf(a).nextStartedActivity
        assertEquals(TaoCourseInfoActivity::class.java.name, next.component!!.className)
        assertEquals("c1", next.getStringExtra("course_id"))
        assertEquals(View.GONE, a.view<View>(R.id.ad_rl).visibility)
    }

    /**
     * The first launch has no stored ads, so no overlay. It fetches a1 and a2 and stores them, the
     * next launch shows them, and the close button hides the overlay.
     */
    @Test
    fun withoutAdsNoOverlayAndTheServersAdsShowNextStartUntilClosed() {
        chosen()
        val first = launch().get()
        assertEquals(View.GONE, first.view<View>(R.id.ad_rl).visibility)
        TestSupport.idleUntil { AdsUtil.getHomePopupAd().map { it.id } == listOf("a1", "a2") }
        val a = launch().get()
        assertEquals(View.VISIBLE, a.view<View>(R.id.ad_rl).visibility)
        a.view<View>(R.id.close_ads).performClick()
        assertEquals(View.GONE, a.view<View>(R.id.ad_rl).visibility)
    }

    /**
     * The first press only toasts. A second straight after finishes the activity and sets
     * `RxApplication.isBack`.
     */
    @Test
    fun backNeedsASecondPressWithinThreeSeconds() {
        chosen()
        val a = launch().get()
        press(a)
        assertEquals("再按一次就退出啦", ShadowToast.getTextOfLatestToast())
        assertFalse(a.isFinishing)
        press(a)
        assertTrue(a.isFinishing)
        assertTrue(RxApplication.isBack)
    }

    /**
     * Sends both key down and key up, as a real press does.
     */
    private fun press(a: MainActivity) {
        a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
    }

    /**
     * After each push or login broadcast, the stale token is replaced and platform p1 is synced
     * again. The server title set to "IT|" goes back to the locally stored tags. A logout
     * broadcast with an empty user clears the token and platform id, and adds the analytics record
     * checked below.
     */
    @Test
    fun broadcastsClearTheTokenAndSyncAgain() {
        chosen()
        TestSupport.signIn(app)
        launch()
        TestSupport.idleUntil { RxApplication.platformId == "p1" }
        val prefs = PreferenceUtils(app)
        for (action in listOf(PUSH_ACTION, LOGIN_ACTION)) {
            prefs.saveToken("stale")
            server.user("alice").title = "IT|"
            // Setting the package addresses the broadcast to this app's receiver.
            app.sendBroadcast(Intent(action).setPackage(app.packageName))
            TestSupport.idleUntil { prefs.token != "stale" && prefs.token != null && RxApplication.platformId == "p1" }
        }
        TestSupport.idleUntil { server.user("alice").title == "" }
        UserManager.setUser(app, UserModel.UserInfoModel())
        app.sendBroadcast(Intent(LOGOUT_ACTION).setPackage(app.packageName))
        TestSupport.idleUntil { RXAnalyties.records.last() == "login " }
        assertNull(prefs.token)
        assertNull(RxApplication.platformId)
    }

    /**
     * Stored push content is not dispatched while nobody is signed in. Once signed in, a launch
     * opens the message list and clears the content, so a third launch starts nothing.
     */
    @Test
    fun pendingPushContentIsDispatchedOnceWhenSignedIn() {
        chosen()
        RxApplication.setbDPushCustomContent("{\"type\": \"system\"}")
        assertNull(shadowOf(launch().get()).nextStartedActivity)
        TestSupport.signIn(app)
        val next = shadowOf(launch().get()).nextStartedActivity
        assertEquals(MessageListActivity::class.java.name, next.component!!.className)
        assertEquals("", RxApplication.getbDPushCustomContent())
        assertNull(shadowOf(launch().get()).nextStartedActivity)
    }

    /**
     * The first launch uploads the s211 record once, with position 30.0. A record saved later,
     * s212, is uploaded after a pause and resume, and s211 is not sent again.
     */
    @Test
    fun resumeSendsTheProgressSavedSinceTheLastCheckOnce() {
        chosen()
        TestSupport.signIn(app)
        save("s211", "2024-05-01 10:00:00")
        val c = launch()
        TestSupport.idleUntil { sent("s211") == 1 }
        assertEquals("30.0", server.records.last().params["study_location"])
        save("s212", "2024-05-01 10:05:00")
        c.pause().resume()
        TestSupport.idleUntil { sent("s212") == 1 }
        // Gives any background upload time to arrive, then idles the main looper, so a repeated
        // s211 would be counted.
        Thread.sleep(200)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(1, sent("s211"))
        // Closes the database this test opened through `RxDbHelp`.
        RxDbHelp.getHelper(app).close()
    }

    private fun sent(section: String) = server.records.count { it.kind == "saveProgress" && it.params["section_id"] == section }

    private fun save(section: String, time: String) = RxDbHelp.getHelper(app).save(CourseRecord().apply {
        courseId = "c2"
        chapterId = "ch21"
        sectionId = section
        playPosition = 30f
        create_time = time
    })
}
