/*
 * On creation the application publishes itself as the static context that other code reads. It
 * also holds process-wide values, such as the platform id and name, which are always set together.
 */
package com.ixdalio.rx

import android.app.Application
import android.content.Context

class RxApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // Code that reads context, such as AdsUtil's preferences or Download's files, needs this
        // to have run; reading the lateinit field earlier throws.
        context = this
    }

    companion object {
        lateinit var context: Context
        var isBack = false
        var quitTime: Long = 0
        private var bDPushCustomContent: String? = null

        // The platform of the sync config, reset on login and logout.
        var platformId: String? = null
            private set
        var platformName: String? = null
            private set

        fun getbDPushCustomContent(): String? = bDPushCustomContent

        fun setbDPushCustomContent(content: String?) {
            bDPushCustomContent = content
        }

        /**
         * This is the only way to set the two platform values, so they change together.
         */
        fun setRxInfo(platformId: String?, platformName: String?) {
            this.platformId = platformId
            this.platformName = platformName
        }
    }
}
