/*
 * Tests the password change screen, signed in as alice against the stub server. A correct old
 * password updates the server's password, shows the success toast, stores the user again and
 * closes the screen. Each invalid input is caught on the device: no request starts, its message is
 * shown and its field takes focus. A wrong old password shows the server's message and leaves both
 * the password and the screen unchanged.
 */
package com.ixdalio.rx.base

import android.os.Looper
import android.view.View
import android.widget.EditText
import org.robolectric.RuntimeEnvironment
import com.ixdalio.rx.R
import com.ixdalio.rx.TestSupport
import com.ixdalio.rx.activity.ChangePasswordActivity
import com.ixdalio.rx.network.user.UserModel
import com.ixdalio.rx.utils.UserManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ChangePasswordActivityTest {

    @Before
    fun setUp() {
        TestSupport.reset()
        // Signs in after the reset, because the reset reloads the server's users and tokens.
        TestSupport.signIn(RuntimeEnvironment.getApplication())
    }

    /**
     * Fills all three fields, then presses save. Tests that send a request must wait for the reply
     * before asserting.
     */
    private fun submit(a: ChangePasswordActivity, old: String, new: String, sure: String) {
        a.findViewById<EditText>(R.id.oldpassword_edit).setText(old)
        a.findViewById<EditText>(R.id.newpassword_edit).setText(new)
        a.findViewById<EditText>(R.id.setpassword_surepassword_edit).setText(sure)
        a.findViewById<View>(R.id.setpassword_save_btn).performClick()
    }

    @Test
    fun rightOldPasswordChangesItAndCloses() {
        val a = Robolectric.buildActivity(ChangePasswordActivity::class.java).setup().get()
        // Overwrites the stored user with only a login name, leaving the user id "", so the check
        // below shows a successful change stores the server's user again.
        UserManager.setUser(a, UserModel.UserInfoModel(loginName = "alice"))
        submit(a, "alice123", "alice456", "alice456")
        // The reply arrives asynchronously, so the test idles until the screen finishes.
        TestSupport.idleUntil { a.isFinishing }
        assertEquals("alice456", TestSupport.server.user("alice").password)
        assertEquals(a.getString(R.string.save_pwd_success), ShadowToast.getTextOfLatestToast())
        assertEquals(TestSupport.server.user("alice").userId, UserManager.getUserId(a))
    }

    @Test
    fun invalidInputFocusesItsFieldAndSendsNothing() {
        val a = Robolectric.buildActivity(ChangePasswordActivity::class.java).setup().get()
        // Each case holds old, new and confirm texts, the expected toast and the field that should
        // get focus: empty old, empty new, a new password of five characters and a confirmation
        // that differs.
        val cases = listOf(
            listOf("", "alice456", "alice456", a.getString(R.string.old_pwd_null_tips), R.id.oldpassword_edit),
            listOf("alice123", "", "", a.getString(R.string.new_pwd_null_tips), R.id.newpassword_edit),
            listOf("alice123", "12345", "12345", "密码不能小于6位", R.id.newpassword_edit),
            listOf("alice123", "alice456", "alice457", a.getString(R.string.sure_pwd_null_tips), R.id.setpassword_surepassword_edit)
        )
        for (c in cases) {
            // Focus is first put on a different field, so the focus check proves the screen moved
            // it.
            a.findViewById<View>(if (c[4] == R.id.oldpassword_edit) R.id.newpassword_edit else R.id.oldpassword_edit).requestFocus()
            submit(a, c[0] as String, c[1] as String, c[2] as String)
            shadowOf(Looper.getMainLooper()).idle()
            // No loading view tagged "page_loading" means no request was started.
            assertNull(a.findViewById<View>(R.id.baseContent).findViewWithTag<View>("page_loading"))
            assertEquals(c[3], ShadowToast.getTextOfLatestToast())
            assertEquals(c[4], a.window.decorView.findFocus()?.id)
        }
        assertEquals("alice123", TestSupport.server.user("alice").password)
        assertFalse(a.isFinishing)
    }

    @Test
    fun wrongOldPasswordShowsServerMessageAndStays() {
        val a = Robolectric.buildActivity(ChangePasswordActivity::class.java).setup().get()
        submit(a, "wrong123", "alice456", "alice456")
        // Waits for any toast, since the server's message comes back asynchronously.
        TestSupport.idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast())
        assertEquals("alice123", TestSupport.server.user("alice").password)
        assertNull(a.findViewById<View>(R.id.baseContent).findViewWithTag<View>("page_loading"))
        assertFalse(a.isFinishing)
    }
}
