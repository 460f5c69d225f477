/*
 * Keeps the course category tree as Gson JSON in a private preferences file. The setter overwrites
 * the whole stored list, and apply writes it asynchronously. The getter reads it back, or gives an
 * empty list when nothing was stored.
 */
package com.ixdalio.rx.network.course

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixdalio.rx.RxApplication

/** The course category tree, kept in the app's preferences. */
object ApiCourseCache {
    private fun prefs() = RxApplication.context.getSharedPreferences("api_course_cache", Context.MODE_PRIVATE)

    fun courseCategory(): List<CourseCategoryModel.ListModel> {
        val json = prefs().getString("course_category", null) ?: return listOf()
        // The TypeToken keeps the element type, so nested lists come back as ListModel objects.
        return Gson().fromJson(json, object : TypeToken<List<CourseCategoryModel.ListModel>>() {}.type)
    }

    fun courseCategory(list: List<CourseCategoryModel.ListModel>) {
        prefs().edit().putString("course_category", Gson().toJson(list)).apply()
    }
}
