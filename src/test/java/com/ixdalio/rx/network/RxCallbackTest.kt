/*
 * Drives an RxCallback by calling its Retrofit onResponse and onFailure methods by hand with
 * constructed responses. It records, in order, what reaches the subclass's onResponse(model) and
 * onFailure(code, message). The Call is created only to pass along; the test never enqueues it.
 */
package com.ixdalio.rx.network

import com.ixdalio.rx.network.callback.RxCallback
import com.ixdalio.rx.network.user.ApiUser
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Response
import java.net.SocketTimeoutException

@RunWith(RobolectricTestRunner::class)
class RxCallbackTest {
    private val heard = mutableListOf<Any>()
    private val call = Network.load(ApiUser.User::class.java).saveTitle("u1001", "")
    private val callback = object : RxCallback<BaseModel>() {
        override fun onResponse(model: BaseModel) {
            heard += model
        }

        override fun onFailure(errorCode: Int, message: String) {
            heard += "$errorCode $message"
        }
    }

    @Test
    fun statusZeroGivesTheModelAnyOtherStatusAFailure() {
        val ok = BaseModel()
        callback.onResponse(call, Response.success(ok))
        // A successful HTTP response whose body has a nonzero status goes to onFailure with that
        // status and message.
        callback.onResponse(call, Response.success(BaseModel().apply { status = 2; message = "课程已过期" }))
        assertSame(ok, heard[0])
        assertEquals("2 课程已过期", heard[1])
    }

    @Test
    fun anHttpErrorOrAFailedCallIsAFailureWithItsCode() {
        // An HTTP error's code becomes the failure code, while a thrown exception gives -1 and a
        // message containing the exception text.
        callback.onResponse(call, Response.error(503, ResponseBody.create(null, "busy")))
        callback.onFailure(call, SocketTimeoutException("timeout"))
        assertEquals(listOf("503", "-1"), heard.map { it.toString().substringBefore(" ") })
        assertTrue(heard[1].toString().contains("timeout"))
    }
}
