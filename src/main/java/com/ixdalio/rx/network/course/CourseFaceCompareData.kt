package com.ixdalio.rx.network.course

import com.squareup.moshi.JsonClass

/** The face check's report for a section being studied. */
@JsonClass(generateAdapter = true)
data class CourseFaceCompareData(
    val bizCode: String,
    val videoStudyTime: Int,
    val classCode: String,
    val compareMode: Int,
    val resCode: String,
    val studentUserCode: String,
    val target: String
)
