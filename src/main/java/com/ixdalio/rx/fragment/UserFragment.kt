package com.ixdalio.rx.fragment

import androidx.fragment.app.Fragment
import com.ixdalio.rx.R

class UserFragment : ToolbarFragment(R.string.tab_mine) {
    companion object {
        fun newInstance(): Fragment = UserFragment()
    }
}
