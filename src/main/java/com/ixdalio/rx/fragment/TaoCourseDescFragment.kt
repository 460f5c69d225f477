package com.ixdalio.rx.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import com.ixdalio.rx.network.Network
import com.ixdalio.rx.network.comment.ApiComment
import com.ixdalio.rx.network.comment.CommentModel
import com.ixdalio.rx.network.course.CourseInfoModel

/**
 * The course's name and description, then its comments.
 */
class TaoCourseDescFragment : Fragment() {
    private val course get() = requireArguments().getSerializable("course") as CourseInfoModel.CourseModel
    private var comments: LinearLayout? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val list = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(30, 30, 30, 30)
        }
        list.addView(TextView(context).apply {
            text = course.name
            textSize = 18f
        })
        list.addView(TextView(context).apply { text = course.description })
        comments = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        list.addView(comments)
        refreshComments()
        return NestedScrollView(context).apply { addView(list) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        comments = null
    }

    fun refreshComments() {
        ApiComment.list(course.id, "course", object : Network.OnResponseListListener<CommentModel> {
            override fun onSuccess(list: List<CommentModel>?) {
                val box = comments ?: return
                box.removeAllViews()
                list?.forEach { comment ->
                    box.addView(TextView(box.context).apply {
                        text = "${comment.nickName}: ${comment.content}"
                        setPadding(0, 20, 0, 0)
                    })
                }
            }

            override fun onFailure(status: Int, message: String) {}

            override fun onError(message: String) {}
        })
    }

    companion object {
        @JvmStatic
        fun newInstance(course: CourseInfoModel.CourseModel) = TaoCourseDescFragment().apply { arguments = bundleOf("course" to course) }
    }
}
