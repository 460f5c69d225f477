package com.ixdalio.rx.network.course

import com.ixdalio.rx.network.BaseModel
import java.io.Serializable

/** course_info: one course for the user, with its purchase state, chapters and, for a package, its courses. */
class CourseInfoModel(val course: CourseModel? = null) : BaseModel() {

    class CourseModel(
        val id: String = "",
        val name: String = "",
        val imageUrl: String = "",
        val description: String? = null,
        val type: String? = null,
        val preview: String? = null,
        val isBuy: Boolean = false,
        val isFavor: Boolean = false,
        val chapters: List<ChapterModel>? = null,
        val courses: List<CourseModel>? = null
    ) : Serializable

    class ChapterModel(val id: String = "", val name: String = "", val sections: List<SectionModel> = listOf()) : Serializable

    /** studyStatus: 未学习, 学习中 or 已学完; studyTime: the position to resume at, in seconds. */
    class SectionModel(
        val id: String = "",
        val name: String = "",
        val video: String? = null,
        val isFreePlay: Boolean = false,
        val studyTime: Int = 0,
        val studyStatus: String = ""
    ) : Serializable
}
