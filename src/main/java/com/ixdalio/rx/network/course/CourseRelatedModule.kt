/*
 * Related-courses answer and its entries, each with only an id, name and image URL.
 */
package com.ixdalio.rx.network.course

import com.ixdalio.rx.network.BaseModel

/** Courses related to one course. */
class CourseRelatedModule(val list: List<CourseEntity>? = null) : BaseModel()

class CourseEntity(val id: String = "", val name: String = "", val imageUrl: String = "")
