// Stand-in for the Umeng share SDK's com.umeng.socialize.UMShareAPI (a share vendor SDK): no share platform is set up here,
// so no share is waiting for an activity result.
package com.umeng.socialize

import android.content.Context
import android.content.Intent

class UMShareAPI private constructor() {
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

    companion object {
        private val instance = UMShareAPI()

        @JvmStatic
        fun get(context: Context) = instance
    }
}
