/*
 * A tab fragment that only passes its category title to ToolbarFragment.
 */
package com.ixdalio.rx.fragment

import androidx.fragment.app.Fragment
import com.ixdalio.rx.R

class CourseCategoryFragment : ToolbarFragment(R.string.tab_category) {
    companion object {
        fun newInstance(): Fragment = CourseCategoryFragment()
    }
}
