package com.ixdalio.rx.activity

import android.content.Context
import com.ixdalio.rx.utils.PreferenceUtils

object UserCategory {
    /** True until the user has chosen categories in the first-start dialog. */
    fun isShowUserCategory(context: Context): Boolean = PreferenceUtils(context).userTags == null
}
