/*
 * Checks how Moshi with KotlinJsonAdapterFactory reads and writes the network models, without
 * making any call. It pins down three behaviours. Required fields that are missing or null throw
 * JsonDataException. Absent fields take their constructor defaults, and unknown keys are skipped.
 * Written models read back equal. Because the adapter is built by reflection from each
 * constructor, changing a parameter's nullability or default changes what these tests see.
 */
package com.ixdalio.rx.network

import com.ixdalio.rx.network.common.FaceCompareData
import com.ixdalio.rx.network.common.PictureVerificationCodeModel
import com.ixdalio.rx.network.course.CourseAttendanceModel
import com.ixdalio.rx.network.course.CourseFaceCompareData
import com.ixdalio.rx.network.course.CourseUploadUFileModel
import com.ixdalio.rx.network.course.SectionInfoResp
import com.ixdalio.rx.network.course.UFile
import com.ixdalio.rx.network.face.FaceIdConfigModel
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

/** The first commit's Moshi adapters, as Network's converter uses them. */
class JsonAdaptersTest {
    private val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()

    @Test
    fun aMissingOrNullRequiredFieldFails() {
        val attendance = moshi.adapter(CourseAttendanceModel::class.java)
        // The first JSON has status but no data, and the second has data set to null; both throw.
        assertThrows(JsonDataException::class.java) { attendance.fromJson("""{"status":0}""") }
        assertThrows(JsonDataException::class.java) { attendance.fromJson("""{"data":null}""") }
        assertThrows(JsonDataException::class.java) { moshi.adapter(FaceIdConfigModel::class.java).fromJson("""{"message":null}""") }
        assertThrows(JsonDataException::class.java) { moshi.adapter(CourseFaceCompareData::class.java).fromJson("""{"bizCode":"b"}""") }
    }

    @Test
    fun absentFieldsTakeTheirDefaultsAndUnknownKeysAreSkipped() {
        // The unknown keys x and z are skipped, including a nested array, a nested object and a
        // null value.
        val info = moshi.adapter(SectionInfoResp::class.java)
            .fromJson("""{"x":[1,{"y":2}],"data":{"video":"v.mp4","z":null,"supervisionInfo":{"videoOnHook":2}}}""")!!.sectionInfo!!
        // Only video and videoOnHook are given: videoOnHook lands in superVisionType as 2,
        // recordVideoTimePoint defaults to -1, needRecord to 0 and timeList to an empty list.
        assertEquals(listOf<Any>("v.mp4", 2, -1, 0, listOf<Int>()), with(info) {
            listOf(videoUrl, supervisionInfo.superVisionType, supervisionInfo.recordVideoTimePoint, supervisionInfo.needRecord, timeList)
        })
        val face = moshi.adapter(FaceIdConfigModel::class.java).fromJson("""{"status":3,"message":"no"}""")!!
        // With no data key, faceIdConfig is built from defaults: an empty bizCode and an
        // expiresTime of 0.
        assertEquals(listOf<Any?>("", 0, 3, "no"), listOf(face.faceIdConfig.bizCode, face.faceIdConfig.expiresTime, face.status, face.message))
        val code = moshi.adapter(PictureVerificationCodeModel::class.java).fromJson("""{"data":{"bizCode":"b"}}""")!!
        // In this model expiresTime defaults to an empty string, status to 0 and message to null.
        assertEquals(listOf<Any?>("b", "", 0, null), with(code) { listOf(pictureVerificationCode.bizCode, pictureVerificationCode.expiresTime, status, message) })
    }

    @Test
    fun writtenModelsReadBackEqual() {
        val report = CourseFaceCompareData("b", 12, "pk1", 1, "r", "u1001", "t")
        // Data-class equality makes the round trip a field-by-field comparison.
        moshi.adapter(CourseFaceCompareData::class.java).let { assertEquals(report, it.fromJson(it.toJson(report))) }
        val compare = FaceCompareData("u", "b", 2, "t")
        moshi.adapter(FaceCompareData::class.java).let { assertEquals(compare, it.fromJson(it.toJson(compare))) }
        val upload = moshi.adapter(CourseUploadUFileModel::class.java).let {
            // status and message are set after construction rather than through the constructor,
            // and they still survive the round trip.
            it.fromJson(it.toJson(CourseUploadUFileModel(UFile("http://h/u.mp4")).apply { status = 4; message = "m" }))!!
        }
        assertEquals(listOf<Any?>("http://h/u.mp4", 4, "m"), listOf(upload.file.url, upload.status, upload.message))
    }
}
