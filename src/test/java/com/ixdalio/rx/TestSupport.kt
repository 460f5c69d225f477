package com.ixdalio.rx

import android.content.Context
import android.os.Looper
import com.ixdalio.rx.network.user.UserModel
import com.ixdalio.rx.stubserver.StubServer
import com.ixdalio.rx.utils.PreferenceUtils
import com.ixdalio.rx.utils.UserManager
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Shared test harness: one stub API server per test class loader, the app pointed at it through rx.server. */
object TestSupport {
    val server: StubServer by lazy {
        StubServer(File("stubs/server/data.json")).also { System.setProperty("rx.server", it.baseUrl) }
    }

    /** Reloads the server's data; call it in @Before. */
    fun reset() = server.reset()

    /** Signs in as the app stores a user, and keeps the token the sync config would hand out for that user. */
    fun signIn(context: Context, loginName: String = "alice") {
        val user = server.user(loginName)
        UserManager.setUser(context, UserModel.UserInfoModel(user.userId, user.loginName, user.nickName))
        PreferenceUtils(context).saveToken(server.tokenFor(loginName))
    }

    /** Idles the main looper, with short sleeps, until [cond] holds; fails after [timeoutMs]. */
    fun idleUntil(timeoutMs: Long = 5000, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            if (System.currentTimeMillis() > end) throw AssertionError("condition not met within $timeoutMs ms")
            Thread.sleep(10)
        }
    }
}
