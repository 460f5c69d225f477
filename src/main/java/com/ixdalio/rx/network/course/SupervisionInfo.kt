package com.ixdalio.rx.network.course

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * @property recordVideoDuration 需要刷脸的视频总时长
 * @property recordVideoTimePoint 需要刷脸的视频时间点
 * @property superVisionType 课程监视类型
 * @property needRecord 是否需要记录视频观看
 * @property attendanceStart 视频播放前是否要刷脸
 **/
@JsonClass(generateAdapter = true)
data class SupervisionInfo(
    @Json(name = "recordVideoTime") val recordVideoDuration: Int = 0,
    @Json(name = "recordVideoTimePoint") val recordVideoTimePoint: Int = -1,
    @Json(name = "videoOnHook") val superVisionType: Int = 0,
    @Json(name = "videoPlayRecord") val needRecord: Int = 0,
    @Json(name = "videoStartFace") val attendanceStart: Int = 0
)
