package com.ixdalio.rx.rongxueanalytics

import android.app.Activity
import android.content.Context
import android.os.SystemClock
import android.view.View

/**
 * The app's own analytics: page visits with their length, sign-ins and events, kept in memory.
 */
object RXAnalyties {
    val records = ArrayList<String>()
    private val pageStarts = HashMap<String, Long>()

    fun onResume(activity: Activity, pageName: String) {
        pageStarts[pageName] = SystemClock.elapsedRealtime()
        records.add("page_start $pageName")
    }

    fun onPuase(activity: Activity, pageName: String) {
        val start = pageStarts.remove(pageName) ?: return
        records.add("page_end $pageName ${SystemClock.elapsedRealtime() - start}ms")
    }

    fun onLogIn(context: Context, loginName: String?) {
        records.add("login $loginName")
    }

    fun onEvent(activity: Activity, view: View?, eventId: String) {
        records.add("event $eventId ${activity.javaClass.simpleName}")
    }
}
