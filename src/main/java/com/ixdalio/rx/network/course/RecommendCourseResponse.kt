package com.ixdalio.rx.network.course

import com.ixdalio.rx.network.BaseModel

/** Home recommendations: one module of courses. */
class RecommendCourseResponse(val module: RecommendCourseModel? = null) : BaseModel()

class RecommendCourseModel(val name: String = "", val list: List<CourseListModel.ListModel> = listOf())
