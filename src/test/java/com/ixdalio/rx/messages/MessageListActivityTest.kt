/*
 * Robolectric tests that start MessageListActivity with TYPE and TITLE extras, run it against
 * TestSupport's stub server, and read rows back by asking the list adapter to build each row view.
 * Every test starts from TestSupport.reset. Most sign in before starting the activity, because the
 * activity loads its list during setup and an unsigned load fails. Loads finish asynchronously, so
 * tests wait with TestSupport.idleUntil instead of assuming setup finished them. The last test
 * calls MessageDispatcher directly to check where push content leads.
 */
package com.ixdalio.rx.messages

import android.content.Intent
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.ixdalio.rx.R
import com.ixdalio.rx.TestSupport
import com.ixdalio.rx.activity.TaoCourseInfoActivity
import com.ixdalio.rx.activity.WebActivity
import com.ixdalio.rx.message.MessageDispatcher
import com.ixdalio.rx.message.MessageListActivity
import com.ixdalio.rx.network.message.MessageModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class MessageListActivityTest {
    /**
     * The application context is the source for the launch intent and also the context passed to
     * sign-in.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter rather than a stored value, so each access fetches alice from the server state that
     * reset rebuilt for the current test.
     */
    private val alice get() = TestSupport.server.user("alice")

    @Before
    fun setUp() = TestSupport.reset()

    /**
     * setup() runs create, start and resume, so the list load has begun when this returns, but
     * callers must still wait for the adapter.
     */
    private fun start(type: String): MessageListActivity = Robolectric.buildActivity(MessageListActivity::class.java,
        Intent(app, MessageListActivity::class.java).putExtra("TYPE", type).putExtra("TITLE", "Notices")).setup().get()

    private val MessageListActivity.list get() = findViewById<ListView>(R.id.message_list_lv)

    /**
     * Passes no convertView, so each call builds a fresh row whose text and colours come from the
     * adapter's current data.
     */
    private fun MessageListActivity.text(row: Int, id: Int) = list.adapter.getView(row, null, list).findViewById<TextView>(id)

    private fun gray(a: MessageListActivity) = ContextCompat.getColor(a, android.R.color.darker_gray)

    @Test
    fun listShowsTheTypesMessagesUnreadBlackReadGray() {
        TestSupport.signIn(app)
        // Marking m2 read before launch makes the second row the read one, which the gray checks
        // below depend on.
        alice.readMessages += "m2"
        val a = start("system")
        TestSupport.idleUntil { a.list.adapter?.count == 2 }
        assertEquals("Notices", a.commonTitleTv!!.text.toString())
        // The page_loading view must be gone from baseContent once the list is shown.
        assertNull(a.findViewById<View>(R.id.baseContent).findViewWithTag<View>("page_loading"))
        assertEquals("Welcome", a.text(0, R.id.message_list_item_title_tv).text.toString())
        assertEquals("Start with Kotlin basics.", a.text(0, R.id.message_list_item_content_tv).text.toString())
        // The expected date is built with the same pattern and default locale from the same
        // millisecond value, so the check holds in any time zone.
        assertEquals(SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date(1713000000000)),
            a.text(1, R.id.message_list_item_time_tv).text.toString())
        // An unread title is plain black, while every text view of a read row uses the platform's
        // darker gray.
        assertEquals(Color.BLACK, a.text(0, R.id.message_list_item_title_tv).currentTextColor)
        assertEquals("Maintenance", a.text(1, R.id.message_list_item_title_tv).text.toString())
        for (id in listOf(R.id.message_list_item_title_tv, R.id.message_list_item_content_tv, R.id.message_list_item_time_tv)) {
            assertEquals(gray(a), a.text(1, id).currentTextColor)
        }
    }

    @Test
    fun tapOpensTheTargetAndMarksAnUnreadMessageRead() {
        TestSupport.signIn(app)
        alice.readMessages += "m2"
        val a = start("system")
        TestSupport.idleUntil { a.list.adapter?.count == 2 }
        a.list.performItemClick(null, 0, 0)
        val course = shadowOf(a).nextStartedActivity
        assertEquals(TaoCourseInfoActivity::class.java.name, course.component!!.className)
        assertEquals("c1", course.getStringExtra("course_id"))
        // Marking read happens asynchronously, so the test waits for both the server record and
        // the row turning gray, which shows the list was rebuilt after the mark.
        TestSupport.idleUntil { "m1" in alice.readMessages && a.text(0, R.id.message_list_item_title_tv).currentTextColor == gray(a) }

        // A read message only opens its link: no mark-read, no reload.
        val adapter = a.list.adapter
        a.list.performItemClick(null, 1, 1)
        val web = shadowOf(a).nextStartedActivity
        assertEquals(WebActivity::class.java.name, web.component!!.className)
        assertEquals(TestSupport.server.baseUrl + "/pages/maintenance", web.getStringExtra("Url"))
        // Thirty idle-and-sleep rounds give any unwanted reload time to land; getting the same
        // adapter instance afterwards shows none happened.
        repeat(30) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        assertSame(adapter, a.list.adapter)

        // A message carrying only an id has no target, so nothing is started.
        MessageDispatcher.messageListItemClick(a, "system", MessageModel(id = "x"))
        assertNull(shadowOf(a).nextStartedActivity)
    }

    @Test
    fun failedLoadShowsItsMessageAndEmptyTypeAnEmptyList() {
        val failed = start("system")
        // Without sign-in the load fails and the server's message appears as a toast.
        TestSupport.idleUntil { ShadowToast.getTextOfLatestToast() == "请先登录" }
        assertNull(failed.findViewById<View>(R.id.baseContent).findViewWithTag<View>("page_loading"))
        // A failed load leaves no adapter at all, unlike an empty result, which still sets one.
        assertNull(failed.list.adapter)

        TestSupport.signIn(app)
        val empty = start("none")
        TestSupport.idleUntil { empty.list.adapter != null }
        // A type with no messages gives an adapter with zero rows.
        assertEquals(0, empty.list.adapter.count)
    }

    @Test
    fun pushContentOpensTheCourseOrTheTypesList() {
        val a = start("none")
        // Content with a courseId opens that course. Content with only a type opens the list for
        // that type. Text that is not JSON starts nothing.
        MessageDispatcher.notificationMessage(a, "{\"courseId\": \"c1\"}")
        assertEquals("c1", shadowOf(a).nextStartedActivity.getStringExtra("course_id"))
        MessageDispatcher.notificationMessage(a, "{\"type\": \"course\"}")
        val list = shadowOf(a).nextStartedActivity
        assertEquals(MessageListActivity::class.java.name, list.component!!.className)
        assertEquals("course", list.getStringExtra("TYPE"))
        MessageDispatcher.notificationMessage(a, "not json")
        assertNull(shadowOf(a).nextStartedActivity)
    }
}
