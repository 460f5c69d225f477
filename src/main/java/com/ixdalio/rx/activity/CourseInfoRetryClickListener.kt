package com.ixdalio.rx.activity

import android.view.View
import android.widget.RelativeLayout
import com.ixdalio.loading.listPageLoading
import com.ixdalio.rx.R

/**
 * A tap on the expired panel hides it and loads the course again.
 */
internal class CourseInfoRetryClickListener(private val activity: TaoCourseInfoActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        view.visibility = View.GONE
        activity.findViewById<RelativeLayout>(R.id.root).listPageLoading()
        activity.getCourseInfo()
    }
}
