/*
 * Handles the reply to a course-info request for TaoCourseInfoActivity and hides the loading
 * indicator on the root layout for every outcome. On success it stores the course in the activity
 * and refreshes the screen. A failure with status 2 keeps the activity open, showing the
 * expiried_ll panel as a retry button. Any other failure, and any error, shows the message as a
 * toast and closes the activity.
 */
package com.ixdalio.rx.activity

import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.ixdalio.loading.hideLoading
import com.ixdalio.rx.R
import com.ixdalio.rx.network.Network
import com.ixdalio.rx.network.course.CourseInfoModel
import com.ixdalio.rx.utils.ToastUtils

internal class CourseInfoListener(private val activity: TaoCourseInfoActivity) : Network.OnResponseModelListener<CourseInfoModel.CourseModel> {
    override fun onFailure(status: Int, message: String) {
        val root = activity.findViewById<RelativeLayout>(R.id.root)
        root.hideLoading()
        // Status 2 hides the play icon and bottom bar instead of closing the screen, and a click
        // on the panel retries through CourseInfoRetryClickListener.
        if (status == 2) {
            activity.findViewById<View>(R.id.play_iv).visibility = View.GONE
            activity.findViewById<View>(R.id.expiried_ll).visibility = View.VISIBLE
            val bootomLayout = activity.findViewById<ConstraintLayout>(R.id.bootom_layout)
            bootomLayout.visibility = View.GONE
            activity.findViewById<LinearLayout>(R.id.expiried_ll).setOnClickListener(CourseInfoRetryClickListener(activity))
            return
        }
        ToastUtils.showToast(activity.context, message)
        activity.finish()
    }

    override fun onError(message: String) {
        ToastUtils.showToast(activity.context, message)
        val root = activity.findViewById<RelativeLayout>(R.id.root)
        root.hideLoading()
        activity.finish()
    }

    override fun onSuccess(model: CourseInfoModel.CourseModel?) {
        // The model may be null and is stored as it is, before updateView runs.
        activity.course = model
        activity.updateView()
        val root = activity.findViewById<RelativeLayout>(R.id.root)
        root.hideLoading()
    }
}
