package com.ixdalio.rx.entity

/**
 * Local watch history of one section: position in seconds, percent watched ("45%") and the time
 * of the save ("yyyy-MM-dd HH:mm:ss").
 */
class CourseRecord {
    var courseId: String = ""
    var courseName: String = ""
    var courseLogo: String = ""
    var chapterId: String = ""
    var sectionId: String = ""
    var courseLength: String = ""
    var playPosition: Float = 0f
    var playProgress: String? = null
    var create_time: String = ""
}
