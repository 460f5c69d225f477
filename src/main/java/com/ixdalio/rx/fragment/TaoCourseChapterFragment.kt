/*
 * Builds the catalogue as plain TextViews in a vertical list inside a scroll view, from the course
 * passed as an argument. Section views are kept by chapter and section id, so updateCurrentItem
 * can repaint them later without a rebuild. Taps go to the host activity when it implements
 * OnListFragmentInteractionListener and are dropped otherwise.
 */
package com.ixdalio.rx.fragment

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import com.ixdalio.rx.R
import com.ixdalio.rx.network.course.CourseInfoModel

/**
 * The catalogue: chapters with their sections. A tapped section goes to the host, and the section
 * that plays is marked (selected, in the primary colour).
 */
class TaoCourseChapterFragment : Fragment() {
    interface OnListFragmentInteractionListener {
        fun onListFragmentInteraction(chapter: CourseInfoModel.ChapterModel, section: CourseInfoModel.SectionModel)
    }

    /**
     * Read from the arguments on every access. requireArguments throws if none were set, and the
     * cast throws if the course is missing.
     */
    private val course get() = requireArguments().getSerializable("course") as CourseInfoModel.CourseModel
    /**
     * Keys are "chapterId/sectionId", such as "12/34". A repeated pair keeps only its last view,
     * so only that view gets marked.
     */
    private val sectionViews = HashMap<String, TextView>()
    /**
     * Empty until updateCurrentItem is called. Every key contains "/", so nothing is marked at
     * first.
     */
    private var current = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val list = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        // Cleared because onCreateView runs again when the view is recreated, and views from the
        // old hierarchy must not be repainted.
        sectionViews.clear()
        course.chapters?.forEach { chapter ->
            list.addView(TextView(context).apply {
                text = chapter.name
                setTypeface(typeface, Typeface.BOLD)
                // Padding is in pixels, not dp, so the spacing varies with screen density.
                setPadding(30, 30, 30, 10)
            })
            chapter.sections.forEach { section ->
                val item = TextView(context).apply {
                    text = "${section.name}  ${section.studyStatus}"
                    setPadding(60, 20, 30, 20)
                    setOnClickListener {
                        (activity as? OnListFragmentInteractionListener)?.onListFragmentInteraction(chapter, section)
                    }
                }
                sectionViews["${chapter.id}/${section.id}"] = item
                list.addView(item)
            }
        }
        // Applies the current key to the new views, so a section chosen while the view was gone is
        // marked again.
        mark()
        return NestedScrollView(context).apply { addView(list) }
    }

    /**
     * Before onCreateView the map is empty, so only the key is stored; the mark is applied when
     * the views are built.
     */
    fun updateCurrentItem(chapterId: String, sectionId: String) {
        current = "$chapterId/$sectionId"
        mark()
    }

    private fun mark() {
        for ((key, view) in sectionViews) {
            // Every view is repainted, so the section marked before goes back to text_color1.
            view.isSelected = key == current
            view.setTextColor(ContextCompat.getColor(view.context, if (view.isSelected) R.color.colorPrimary else R.color.text_color1))
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(course: CourseInfoModel.CourseModel) = TaoCourseChapterFragment().apply { arguments = bundleOf("course" to course) }
    }
}
