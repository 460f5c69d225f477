// Stand-in for the push vendor SDK (it can't be had): it registers nothing and receives nothing. A pushed
// notification's content would reach the app through RxApplication.setbDPushCustomContent.
package com.ixdalio.rx.push

import android.content.Context

object Push {
    fun initPush(context: Context) {
    }
}
