package com.ixdalio.rx.network.course

/** Filters of a course list; "" leaves a filter out. isPackage and price are "1" or "0"; sort is "new" or "hot". */
class RequestCourseListQueryParameter(
    var loginName: String = "",
    var categoryId: String = "",
    var word: String = "",
    @get:JvmName("getIsPackage") var isPackage: String = "",
    var sort: String = "",
    var price: String = "",
    var from: String = "",
    var pageOffset: String = "0"
)
