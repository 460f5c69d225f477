/*
 * Calls network API methods directly against the stub server, signing in before each test. Heard
 * implements all three listener interfaces and records whichever callback fires, counting every
 * call. A test can therefore wait for calls > 0 and then read the model, list, status or message.
 * The heard helper wraps that create, call and wait sequence. Tests that check the synchronous
 * part of a call build Heard themselves and read calls without waiting. Results are compared by
 * the ids in the stub server's data.
 */
package com.ixdalio.rx.network

import android.content.Context
import org.robolectric.RuntimeEnvironment
import com.ixdalio.rx.TestSupport
import com.ixdalio.rx.network.ad.Ad
import com.ixdalio.rx.network.ad.ApiAd
import com.ixdalio.rx.network.ad.CategoryAdCallback
import com.ixdalio.rx.network.course.ApiCourse
import com.ixdalio.rx.network.course.ApiCourseCache
import com.ixdalio.rx.network.course.CourseAttendanceModel
import com.ixdalio.rx.network.course.CourseCategoryModel
import com.ixdalio.rx.network.course.CourseEntity
import com.ixdalio.rx.network.course.CourseFaceCompareData
import com.ixdalio.rx.network.course.CourseListModel
import com.ixdalio.rx.network.course.CourseUploadUFileModel
import com.ixdalio.rx.network.course.RecommendCourseModel
import com.ixdalio.rx.network.course.RequestCourseListQueryParameter
import com.ixdalio.rx.network.document.ApiDocument
import com.ixdalio.rx.network.document.DocumentCategory
import com.ixdalio.rx.network.document.DocumentModel
import com.ixdalio.rx.network.user.ApiUser
import com.ixdalio.rx.utils.PreferenceUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.net.URL

/** What a listener was told. */
class Heard<T> : Network.OnResponseModelListener<T>, Network.OnResponseListListener<T>, Network.OnResponseBaseListener {
    /**
     * Each callback increments this count, so one listener also shows whether a second, later
     * delivery arrived.
     */
    var calls = 0
    var model: T? = null
    var list: List<T>? = null
    var status: Int? = null
    var message: String? = null

    override fun onSuccess(model: T?) { this.model = model; calls++ }
    override fun onSuccess(list: List<T>?) { this.list = list; calls++ }
    override fun onSuccess() { calls++ }
    override fun onFailure(status: Int, message: String) { this.status = status; this.message = message; calls++ }
    override fun onError(message: String) { this.message = message; calls++ }
}

/** The calls that no screen makes, against the stub server. */
@RunWith(RobolectricTestRunner::class)
class ApiCallsTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * Returns after the first callback; a later callback to the same listener can still arrive
     * afterwards.
     */
    private fun <T> heard(call: (Heard<T>) -> Unit) = Heard<T>().also { call(it); TestSupport.idleUntil { it.calls > 0 } }

    @Before
    fun setUp() {
        TestSupport.reset()
        TestSupport.signIn(context)
    }

    @Test
    fun courseAndModuleListsComeInPagesOfTenWithTheirFilters() {
        // Builds a query for alice at the given page offset, applies the filter lambda, sends it
        // to moduleList or list, and returns only the ids.
        fun ids(offset: String, module: Boolean = false, filter: RequestCourseListQueryParameter.() -> Unit = {}) = heard<CourseListModel.ListModel> {
            val q = RequestCourseListQueryParameter("alice", pageOffset = offset).apply(filter)
            if (module) ApiCourse.moduleList(q, it) else ApiCourse.list(q, it)
        }.list!!.map { it.id }
        val first = ids("0")
        // Offset 0 gives ten courses. Adding the offset 10 page gives twelve distinct ids, so the
        // second page holds two courses and repeats none from the first.
        assertEquals(10, first.size)
        assertEquals(12, (first + ids("10")).toSet().size)
        // Category cat1, price "1" and sort "new" together narrow and order the result to three
        // courses.
        assertEquals(listOf("c5", "c2", "c8"), ids("0") { categoryId = "cat1"; price = "1"; sort = "new" })
        assertEquals(listOf("pk1"), ids("0") { isPackage = "1"; word = "PACKAGE" })
        assertEquals(listOf("scc1"), ids("10", true) { categoryId = "mod1" })
    }

    @Test
    fun categoriesComeFromMemoryOrFromTheKeptTreeAndTheServer() {
        // Reflection reaches the static in-memory category list, and clearing it forces the next
        // call to look elsewhere.
        val memory = ApiCourse::class.java.getDeclaredField("courseCategoryList").apply { isAccessible = true }
        memory.set(null, null)
        val first = heard<CourseCategoryModel.ListModel> { ApiCourse.category("alice", it) }
        assertEquals(listOf("cat1", "cat2"), first.list!!.map { it.id })
        // After the first load, ApiCourseCache holds the same tree.
        assertEquals(listOf("cat1", "cat2"), ApiCourseCache.courseCategory().map { it.id })
        // With memory filled, the listener is answered synchronously and exactly once, before any
        // idling.
        assertEquals(1, Heard<CourseCategoryModel.ListModel>().also { ApiCourse.category("alice", it) }.calls)

        // With memory cleared but the cached tree kept, the cache answers at once (one call) and
        // the server answer follows later (the second call).
        memory.set(null, null)
        val kept = Heard<CourseCategoryModel.ListModel>().also { ApiCourse.category("alice", it) }
        assertEquals(1, kept.calls)
        TestSupport.idleUntil { kept.calls == 2 }

        // Sub-categories of cat11 come back synchronously; an empty parent id gives the two
        // top-level categories.
        val sub = Heard<CourseCategoryModel.ListModel>().also { ApiCourse.category("alice", "cat11", it) }
        assertEquals(listOf("cat111"), sub.list!!.map { it.id })
        assertEquals(2, Heard<CourseCategoryModel.ListModel>().also { ApiCourse.category("alice", "", it) }.list!!.size)
    }

    @Test
    fun homeRecommendationsFollowTheSavedTitleWithoutBoughtCourses() {
        // The titles are saved first; the expected ids are what the server recommends once this
        // title is stored.
        heard<Unit> { ApiUser.saveUserTitle(context, "u1001", "Kotlin|Workplace safety|", it) }
        val module = heard<RecommendCourseModel> { ApiCourse.homeRecommend("alice", it) }.model!!
        assertEquals(listOf("c1", "c5", "c9", "c10", "c4"), module.list.map { it.id })
    }

    @Test
    fun relatedCoursesShareTheCategory() {
        val list = heard<CourseEntity> { ApiCourse.relatedCourse(hashMapOf("course_id" to "c2"), it) }.list!!
        assertEquals(listOf("pk1", "c7", "c8"), list.map { it.id })
    }

    @Test
    fun attendanceHoldsOnceTheSectionsFaceCheckIsReported() {
        // Reads the attendance flag for section s314 with a fresh call each time.
        fun attended() = heard<CourseAttendanceModel> { ApiCourse.checkAttendance("u1001", "s314", "", it) }.model!!.attendance
        assertFalse(attended())
        var results: List<BaseResp>? = null
        // The FaceApi functions suspend, so they run in a coroutine on Main, which idleUntil
        // advances.
        CoroutineScope(Dispatchers.Main).launch {
            val config = FaceApi.requestFaceCompareConfig("s314", "")
            // Two reports are sent, one with an unknown biz code and one with the code from the
            // compare config. They answer with status 1 and then 0, and only then does attendance
            // hold.
            results = listOf("unknown", config.faceIdConfig.bizCode).map {
                FaceApi.compareFace(CourseFaceCompareData(it, 0, "", 1, "", "u1001", "picture"))
            }
        }
        TestSupport.idleUntil { results != null }
        assertEquals(listOf(1, 0), results!!.map { it.status })
        assertTrue(attended())
    }

    @Test
    fun aRefusalWhoseModelCantBeReadGivesItsOwnStatusAndMessage() {
        // An unknown token makes the server refuse. The refusal body can't be read as
        // CourseAttendanceModel, yet onFailure still receives 401 and the server's message.
        PreferenceUtils(context).saveToken("unknown")
        val refused = heard<CourseAttendanceModel> { ApiCourse.checkAttendance("u1001", "s314", "", it) }
        assertEquals(401 to "请先登录", refused.status to refused.message)
    }

    @Test
    fun facePictureUpdateTakesAnUploadedPicture() {
        val file = File(context.filesDir, "face.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val url = heard<CourseUploadUFileModel> { ApiCourse.uploadFile("alice", file, it) }.model!!.file.url
        // After uploading, the local file is gone and the returned url serves the same three
        // bytes.
        assertFalse(file.exists())
        assertArrayEquals(byteArrayOf(1, 2, 3), URL(url).readBytes())
        // A null status means onFailure never fired.
        assertEquals(null, heard<Unit> { ApiCourse.updateFacePicture("420101199001010011", url, it) }.status)
        // The server recorded the uploaded url as the photo parameter.
        assertEquals(url, TestSupport.server.records.single { it.kind == "facePicture" }.params["ercunPhotoUrl"])
        // A url the server does not hold fails with status 1.
        assertEquals(1, heard<Unit> { ApiCourse.updateFacePicture("420101199001010011", "$url.gone", it) }.status)
    }

    @Test
    fun documentCategoriesAndTheDocumentsOfAColumn() {
        // An empty parent at level 0 gives the top categories; the first of them has the children
        // dc11 and dc12.
        val categories = heard<DocumentCategory> { ApiDocument.getCategory("alice", "", 0, it) }.list!!
        assertEquals(listOf("dc11", "dc12"), categories[0].children.map { it.id })
        val documents = heard<DocumentModel> { ApiDocument.getDocuments("alice", "dc11", "col1", "material", 0, it) }.model!!
        assertEquals(listOf("d1", "d2"), documents.list.map { it.id })
    }

    @Test
    fun categoryAdsOfACategory() {
        var ads: List<Ad>? = null
        // The failure lambda throws an AssertionError with the server message.
        ApiAd.categoryAds("cat2", CategoryAdCallback({ ads = it }, { _, message -> throw AssertionError(message) }))
        TestSupport.idleUntil { ads != null }
        assertEquals(listOf("a4", "a5"), ads!!.map { it.id })
        // Image paths come back resolved against the server's base url.
        assertEquals(TestSupport.server.baseUrl + "/img/ad4.png", ads!![0].image)
    }
}
