/*
 * Runs the About screen under Robolectric against the stub server. The tests check the texts it
 * shows and the update check toast. They check the share and protocol intents it starts, following
 * each protocol intent into its WebView and fetching the page. They also check the QR code's
 * toggle between normal and enlarged, full-brightness display, and the result code set by repeated
 * taps on the bottom block.
 */
package com.ixdalio.rx.base

import android.app.Activity
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.ixdalio.rx.R
import com.ixdalio.rx.TestSupport
import com.ixdalio.rx.activity.AboutActivity
import com.ixdalio.rx.activity.ProcotolActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class AboutActivityTest {

    /**
     * Reloads the server data so changes made by one test do not carry into the next.
     */
    @Before
    fun setUp() = TestSupport.reset()

    @Test
    fun showsVersionUpdateShareAndProtocols() {
        val app = RuntimeEnvironment.getApplication()
        // The version name is patched into the shadow package info before the activity is built,
        // so the screen sees it when it is set up.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "2.3.4"
        val a = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        assertEquals("2.3.4", a.findViewById<TextView>(R.id.aboutVersion).text.toString())
        assertEquals(a.getString(R.string.about_copyright, 2021), a.findViewById<TextView>(R.id.aboutCopyright).text.toString())

        a.findViewById<View>(R.id.aboutCheckUpdateLayout).performClick()
        assertEquals(a.getString(R.string.latest_version), ShadowToast.getTextOfLatestToast())

        a.findViewById<View>(R.id.aboutShareLayout).performClick()
        // nextStartedActivity removes and returns the oldest started intent, so each call consumes
        // one.
        val chooser = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("分享", send.getStringExtra(Intent.EXTRA_SUBJECT))
        assertEquals("工作用电脑,学习用手机", send.getStringExtra(Intent.EXTRA_TEXT))

        // Pairs each protocol entry with the type parameter expected in the URL its page loads.
        for ((id, type) in listOf(R.id.aboutServiceProtocol to 9992, R.id.aboutPrivatePolicies to 9993)) {
            a.findViewById<View>(id).performClick()
            val intent = shadowOf(a).nextStartedActivity
            assertEquals(ProcotolActivity::class.java.name, intent.component!!.className)
            // Robolectric only records the intent, so the protocol screen is built from it by
            // hand.
            val p = Robolectric.buildActivity(ProcotolActivity::class.java, intent).setup().get()
            val url = shadowOf(p.findViewById<WebView>(R.id.procotolWebView)).lastLoadedUrl
            assertEquals(TestSupport.server.baseUrl + "/app/protocol?type=$type", url)
            // A real request to the stub server shows the loaded URL serves a page.
            assertEquals(200, (URL(url).openConnection() as HttpURLConnection).responseCode)
        }
        a.findViewById<View>(R.id.commonBackIb).performClick()
        assertTrue(a.isFinishing)
    }

    @Test
    fun qrCodeEnlargesAndBottomTapsSetResult() {
        val controller = Robolectric.buildActivity(AboutActivity::class.java).setup()
        val a = controller.get()
        val qr = a.findViewById<ImageView>(R.id.aboutQrCode)
        val parts = listOf(R.id.aboutTopLayout, R.id.aboutCenterLayout, R.id.aboutBottomLayout).map { a.findViewById<View>(it) }
        // The original size and brightness are kept so the toggle back can be compared with them.
        val size = qr.layoutParams.width
        val brightness = a.window.attributes.screenBrightness

        qr.performClick()
        // Enlarging makes the code as wide and as tall as the screen.
        assertEquals(a.resources.displayMetrics.widthPixels, qr.layoutParams.width)
        assertEquals(a.resources.displayMetrics.widthPixels, qr.layoutParams.height)
        assertEquals(1.0f, a.window.attributes.screenBrightness)
        assertEquals(listOf(View.GONE, View.GONE, View.GONE), parts.map { it.visibility })
        qr.performClick()
        assertEquals(size, qr.layoutParams.height)
        assertEquals(brightness, a.window.attributes.screenBrightness)
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.VISIBLE), parts.map { it.visibility })
        // The third click enlarges it again, so the pause below checks that leaving the screen
        // puts the saved brightness back.
        qr.performClick()
        controller.pause()
        assertEquals(brightness, a.window.attributes.screenBrightness)

        // Five taps on the bottom block leave the default RESULT_CANCELED. The sixth tap sets
        // RESULT_OK.
        repeat(5) { parts[2].performClick() }
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).resultCode)
        parts[2].performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
    }
}
