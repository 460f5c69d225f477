package com.ixdalio.rx.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import com.ixdalio.rx.activity.TaoCourseInfoActivity
import com.ixdalio.rx.network.course.CourseInfoModel

/**
 * The courses of a package; a tap opens one of them as part of the package.
 */
class TaoCoursePackageFragment : Fragment() {
    private val course get() = requireArguments().getSerializable("course") as CourseInfoModel.CourseModel
    private val packageId get() = requireArguments().getString("package_id")

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val list = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        course.courses?.forEach { item ->
            list.addView(TextView(context).apply {
                text = item.name
                setPadding(30, 30, 30, 30)
                setOnClickListener {
                    startActivity(
                        Intent(context, TaoCourseInfoActivity::class.java)
                            .putExtra("course_id", item.id)
                            .putExtra("package_id", packageId)
                    )
                }
            })
        }
        return NestedScrollView(context).apply { addView(list) }
    }

    companion object {
        @JvmStatic
        fun newInstance(course: CourseInfoModel.CourseModel, courseId: String) = TaoCoursePackageFragment().apply {
            arguments = bundleOf("course" to course, "package_id" to courseId)
        }
    }
}
