/*
 * Expands the app bar when the tab at position 1 is selected and the course has no courses and no
 * chapters, so the course information is not left collapsed above an empty list.
 */
package com.ixdalio.rx.activity

import com.ixdalio.rx.R
import com.ixdalio.rx.network.course.CourseInfoModel
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout

/**
 * 监听TabLayout卡片停留到课程目录后没有数据时，展开课程信息
 */
internal class CourseTabSelectedListener(
    private val course: CourseInfoModel.CourseModel,
    private val activity: TaoCourseInfoActivity
) : TabLayout.OnTabSelectedListener {

    override fun onTabSelected(tab: TabLayout.Tab?) {
        // A null or empty list counts as empty. A null tab has a null position, so nothing
        // happens.
        if(tab?.position == 1 && (course.courses == null || course.courses.size == 0) && (course.chapters == null || course.chapters.size ==0)) {
            val appBar = activity.findViewById<AppBarLayout>(R.id.app_bar)
            appBar.setExpanded(true)
        }
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) { }
    override fun onTabReselected(tab: TabLayout.Tab?) { }

}
