/*
 * Tests for the document list of the "material" type, signed in with Wi-Fi as the default network.
 * `open` starts the screen and waits until its loading view is gone. `rows` lays out the list so
 * every row is bound, and `row` picks a document row by its shown name. Taps on a row's download
 * area move it through queue, start and open, depending on the network and the coins the user has.
 * Row labels follow the state held by `Download`.
 */
package com.ixdalio.rx.documents

import android.content.Intent
import android.graphics.Color
import android.net.ConnectivityManager
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.ixdalio.qx.download.Download
import com.ixdalio.rx.R
import com.ixdalio.rx.TestSupport
import com.ixdalio.rx.activity.DocumentListActivity
import com.ixdalio.rx.activity.WebActivity
import com.ixdalio.rx.utils.PreferenceUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DocumentListTest {
    /**
     * Set by `open`, which each test must call before reading rows.
     */
    private lateinit var activity: DocumentListActivity

    @Before
    fun setUp() {
        TestSupport.reset()
        TestSupport.signIn(app)
        network(ConnectivityManager.TYPE_WIFI)
    }

    private fun open() {
        // The type and name extras pick the documents. The name also becomes the group title of
        // queued downloads, as the next test checks.
        val intent = Intent(app, DocumentListActivity::class.java).putExtra("type", "material").putExtra("name", "教辅")
        activity = Robolectric.buildActivity(DocumentListActivity::class.java, intent).setup().get()
        // Rows are read only after loading ends, so the server's columns are in place.
        TestSupport.idleUntil { activity.findViewById<View>(R.id.document_loading).visibility == View.GONE }
    }

    private fun rows() = rows(activity.findViewById<RecyclerView>(R.id.document_rv))

    /**
     * Header rows have no `document_name`, so the nullable lookup skips them. `first` throws if no
     * row has the name.
     */
    private fun row(name: String) = rows().first { it.findViewById<TextView?>(R.id.document_name)?.text == name }

    @Test
    fun showsTheColumnsOfTheTypeWithTheirDocuments() {
        open()
        assertEquals(listOf("Teaching materials", "Exercises"), rows().mapNotNull { it.findViewById<TextView?>(R.id.tv_head)?.text?.toString() })
        assertEquals(5, rows().count { it.findViewById<View?>(R.id.document_name) != null })
        val row = row("Chapter 1 notes.pdf")
        assertEquals(listOf("12", "4KB", "3", "下载教辅"), listOf(R.id.read_tv, R.id.size_tv, R.id.download_tv, R.id.download_tv2).map { row.text(it) })
    }

    /**
     * The first tap only queues d1 as waiting (status 1), under column col1 and group "教辅". The
     * second tap starts it. Once the label switches to the open text, the third tap fires an
     * intent that wraps a view intent in `EXTRA_INTENT`, as a chooser does. That inner intent
     * holds a content URI under the app's file authority.
     */
    @Test
    fun onWifiTheFirstTapQueuesTheNextDownloadsThenTheFileOpens() {
        open()
        row("Chapter 1 notes.pdf").click(R.id.download_ll)
        TestSupport.idleUntil { Download.getDownloadItems().isNotEmpty() }
        val item = Download.getDownloadItems()[0]
        assertEquals(listOf(1, "col1", "d1", "教辅"), listOf(item.status, item.chapter_id, item.section_id, item.group_title))
        assertEquals("等待下载", row("Chapter 1 notes.pdf").text(R.id.download_tv2))
        row("Chapter 1 notes.pdf").click(R.id.download_ll)
        TestSupport.idleUntil { item.status == 3 }
        val file = File(item.location)
        // 4096 bytes is the 4KB the row showed before the download.
        assertEquals(4096L, file.length())
        TestSupport.idleUntil { row("Chapter 1 notes.pdf").text(R.id.download_tv2) == "打开" }
        row("Chapter 1 notes.pdf").click(R.id.download_ll)
        val view = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("content://com.ixdalio.rx.files/download/" + file.name, view.data.toString())
    }

    /**
     * With no network, a tap only shows the no-network toast. On mobile data, a tap shows a toast
     * and an opt-in dialog, and nothing is queued until the user commits. Committing keeps the
     * choice in preferences and queues the one download.
     */
    @Test
    fun withoutNetworkItSaysSoAndOnMobileDataTheOptInIsAskedAndKept() {
        open()
        network(null)
        row("Chapter 1 notes.pdf").click(R.id.download_ll)
        assertEquals(app.getString(R.string.label_no_network), ShadowToast.getTextOfLatestToast())
        network(ConnectivityManager.TYPE_MOBILE)
        row("Chapter 1 notes.pdf").click(R.id.download_ll)
        assertEquals(app.getString(R.string.label_no_mobile_network_download), ShadowToast.getTextOfLatestToast())
        assertTrue(Download.getDownloadItems().isEmpty())
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.dialog_commit_button).performClick()
        assertFalse(dialog.isShowing)
        assertTrue(PreferenceUtils(app).canUse3gDownload)
        TestSupport.idleUntil { Download.getDownloadItems().size == 1 }
    }

    /**
     * Bob has 0 coins and Chapter 2 costs 5. Tapping the row only toasts the shortfall. The
     * download tap shows a dialog fragment with the same text, whose positive button opens the
     * coin rule page for bob in a WebActivity. Nothing is queued.
     */
    @Test
    fun aPaidDocumentBeyondTheCoinsOffersTheCoinRulePage() {
        TestSupport.signIn(app, "bob")
        open()
        row("Chapter 2 notes.pdf").performClick()
        TestSupport.idleUntil { ShadowToast.getTextOfLatestToast() == "金币不足,本文档需要5金币,你有0金币" }
        row("Chapter 2 notes.pdf").click(R.id.download_ll)
        // The dialog fragment is added later than the tap, so the test polls for its tag.
        TestSupport.idleUntil { activity.supportFragmentManager.findFragmentByTag("dialog") != null }
        val dialog = (activity.supportFragmentManager.findFragmentByTag("dialog") as DialogFragment).requireDialog() as AlertDialog
        assertEquals("金币不足,本文档需要5金币,你有0金币", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        TestSupport.idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val intent = shadowOf(activity).nextStartedActivity
        val url = TestSupport.server.baseUrl + "/pages/coin_rule?login_name=bob"
        assertEquals(listOf(WebActivity::class.java.name, url), listOf(intent.component!!.className, intent.getStringExtra("Url")))
        // The started intent is built into a real activity to show that its WebView loads that
        // exact URL.
        val page = Robolectric.buildActivity(WebActivity::class.java, intent).setup().get()
        assertEquals(url, shadowOf(page.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView).lastLoadedUrl)
        assertTrue(Download.getDownloadItems().isEmpty())
    }

    /**
     * Each download's status sets its row label. A running one with sizes shows the percentage,
     * and 512 of 2048 gives 25%. A running one without sizes shows the running text. A waiting one
     * shows waiting, a failed one shows the failure text in red, and status 0 shows not
     * downloaded. d3 is queued under "COL1" yet still labels its col1 row. Deleting every download
     * brings back the plain download label.
     */
    @Test
    fun rowsShowTheStatusOfTheirDownloads() {
        Download.add(item("d1", "col1", 2).apply { download_size = 512; total_size = 2048 })
        Download.add(item("d2", "col1", 2))
        Download.add(item("d3", "COL1", 1))
        Download.add(item("d4", "col2", -1))
        Download.add(item("d5", "col2", 0))
        open()
        val items = rows().filter { it.findViewById<View?>(R.id.document_name) != null }
        assertEquals(listOf("25%", "下载中", "等待下载", "下载失败", "未下载"), items.map { it.text(R.id.download_tv2) })
        assertEquals(listOf(false, false, false, true, false), items.map { it.findViewById<TextView>(R.id.download_tv2).currentTextColor == Color.RED })
        Download.getDownloadItems().forEach { Download.delete(it) }
        TestSupport.idleUntil { rows().filter { it.findViewById<View?>(R.id.document_name) != null }.all { it.text(R.id.download_tv2) == "下载教辅" } }
    }
}
