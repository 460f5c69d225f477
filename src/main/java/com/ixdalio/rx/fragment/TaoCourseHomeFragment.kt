package com.ixdalio.rx.fragment

import androidx.fragment.app.Fragment
import com.ixdalio.rx.R

class TaoCourseHomeFragment : ToolbarFragment(R.string.tab_home) {
    companion object {
        fun newInstance(): Fragment = TaoCourseHomeFragment()
    }
}
