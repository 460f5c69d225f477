/*
 * Tests for smaller home-screen rules: tag selection in `TagsAdapter`, the ad list's size, where
 * an ad tap leads, and when the home pager accepts swipes. Each test starts from
 * `TestSupport.reset()` with the stored user tags set, and most build `MainActivity` through
 * `main()`.
 */
package com.ixdalio.rx.home

import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.ixdalio.adsmodule.AdsUtil
import com.ixdalio.rx.R
import com.ixdalio.rx.TestSupport
import com.ixdalio.rx.activity.MainActivity
import com.ixdalio.rx.activity.WebActivity
import com.ixdalio.rx.activity.WelcomeActivity
import com.ixdalio.rx.adapter.TagsAdapter
import com.ixdalio.rx.network.ad.Ad
import com.ixdalio.rx.utils.PreferenceUtils
import com.ixdalio.rx.view.NoScrollViewPager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class HomeRulesTest {
    @Before
    fun setUp() {
        TestSupport.reset()
        // The same tags value MainActivityTest stores through `chosen()` before its tests that do
        // not handle the category dialog.
        PreferenceUtils(RuntimeEnvironment.getApplication()).userTags = ""
    }

    private fun main() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * The two "IT" entries are separate and each is selected on its own. Every selection adds the
     * tag with a trailing bar, in tap order. Selected views turn white, and an unselected one
     * returns to `text_color1`. A view rebuilt for a selected position still shows it selected and
     * unselects on tap.
     */
    @Test
    fun tagsSelectAndUnselectAsEntriesWithABar() {
        val a = Robolectric.buildActivity(Activity::class.java).setup().get()
        val adapter = TagsAdapter(a, listOf("IT", "Safety", "IT"))
        val (first, second, third) = (0..2).map { adapter.getView(it, null, null) as TextView }
        first.performClick()
        third.performClick()
        second.performClick()
        // Taps on positions 0, 2 and 1 give IT|, IT|, Safety|.
        assertEquals(listOf("IT|", "IT|", "Safety|"), adapter.select_tags)
        assertEquals(ContextCompat.getColor(a, R.color.white), first.currentTextColor)
        first.performClick()
        // The grid builds a selected tag's view again: it shows selected, and a tap unselects it.
        val rebuilt = adapter.getView(1, second, null) as TextView
        assertEquals(ContextCompat.getColor(a, R.color.white), rebuilt.currentTextColor)
        rebuilt.performClick()
        assertEquals(listOf("IT|"), adapter.select_tags)
        assertEquals(ContextCompat.getColor(a, R.color.text_color1), first.currentTextColor)
    }

    @Test
    @Config(qualifiers = "w400dp-h900dp-xhdpi")
    fun adListIsScreenWidthLess60dpAndFourThirdsTallRoundedDown() {
        AdsUtil.saveHomePopupAd(listOf(Ad("a1"), Ad("a2")))
        val params = main().findViewById<RecyclerView>(R.id.home_ads).layoutParams
        assertEquals(800 - 120, params.width)
        assertEquals(226 * 4, params.height)
    }

    /**
     * An ad with a URL starts WebActivity carrying that URL. An ad with neither URL nor course id
     * starts nothing.
     */
    @Test
    fun adClickOpensTheCourseElseTheLink() {
        val a = main()
        WelcomeActivity.adClick(Ad("a", url = "https://api.example/p"), a)
        val next = shadowOf(a).nextStartedActivity
        assertEquals(WebActivity::class.java.name, next.component!!.className)
        assertEquals("https://api.example/p", next.getStringExtra("Url"))
        WelcomeActivity.adClick(Ad("b"), a)
        assertNull(shadowOf(a).nextStartedActivity)
    }

    /**
     * The home pager ignores the swipe by default. After `setNoScroll(false)` the same swipe moves
     * to page 1.
     */
    @Test
    fun pagerRefusesSwipesUnlessAllowed() {
        val vp = main().findViewById<NoScrollViewPager>(R.id.fragment_content_vp)
        swipe(vp)
        assertEquals(0, vp.currentItem)
        vp.setNoScroll(false)
        swipe(vp)
        assertEquals(1, vp.currentItem)
    }

    /**
     * A leftward swipe at mid height from 90% of the width to 10%, in ten 8% steps 10 ms apart,
     * ending at 110 ms. x[i] = width × (0.9 − 0.08i). The helper then waits until the pager
     * reports no fake drag.
     */
    private fun swipe(vp: NoScrollViewPager) {
        val t = SystemClock.uptimeMillis()
        val y = vp.height / 2f
        val x = (0..10).map { vp.width * (0.9f - it * 0.08f) }
        vp.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x[0], y, 0))
        for (i in 1..10) vp.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x[i], y, 0))
        vp.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x[10], y, 0))
        TestSupport.idleUntil { !vp.isFakeDragging }
    }
}
