/*
 * Category tree answer; each node's own list holds its children and may be null.
 */
package com.ixdalio.rx.network.course

import com.ixdalio.rx.network.BaseModel

/** The course category tree. */
class CourseCategoryModel(val list: List<ListModel>? = null) : BaseModel() {

    class ListModel(val id: String = "", val name: String = "", val list: List<ListModel>? = null)
}
