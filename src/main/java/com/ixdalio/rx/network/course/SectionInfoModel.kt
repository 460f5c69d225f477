/*
 * Holds a section's video URL, supervision settings and watch-time list. Every field has a
 * default, so the JSON may leave any of them out.
 */
package com.ixdalio.rx.network.course

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SectionInfoModel(
    @Json(name = "video") val videoUrl: String = "",
    @Json(name = "supervisionInfo") val supervisionInfo: SupervisionInfo = SupervisionInfo(),
    /**
     * 观看时长列表
     */
    @Json(name = "takeTimeList") val timeList: List<Int> = arrayListOf()
)
