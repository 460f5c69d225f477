package com.ixdalio.rx.network.course

import com.ixdalio.rx.network.BaseResp
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * @Description 签到model
 */
@JsonClass(generateAdapter = true)
data class CourseAttendanceModel(
    @Json(name = "data")
    val attendance: Boolean
):BaseResp()
