/*
 * Page-of-courses answer, each entry with only an id, name and image URL, inside the envelope.
 */
package com.ixdalio.rx.network.course

import com.ixdalio.rx.network.BaseModel

/** One page of courses. */
class CourseListModel(val list: List<ListModel>? = null) : BaseModel() {

    class ListModel(val id: String = "", val name: String = "", val imageUrl: String = "")
}
