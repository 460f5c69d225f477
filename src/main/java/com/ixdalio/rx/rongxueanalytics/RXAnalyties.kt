/*
 * Records page visits, sign-ins and events as text lines in a bounded in-memory list. onResume
 * stores the page's start time, and onPuase turns it into a page_end entry with the elapsed
 * milliseconds. For that reason, one page name must be resumed before it is paused.
 */
package com.ixdalio.rx.rongxueanalytics

import android.app.Activity
import android.content.Context
import android.os.SystemClock
import android.view.View

/**
 * The app's own analytics: page visits with their length, sign-ins and events, kept in memory.
 */
object RXAnalyties {
    /** The latest records, at most [MAX_RECORDS]. */
    val records = ArrayList<String>()
    private const val MAX_RECORDS = 200
    private val pageStarts = HashMap<String, Long>()

    fun onResume(activity: Activity, pageName: String) {
        pageStarts[pageName] = SystemClock.elapsedRealtime()
        record("page_start $pageName")
    }

    fun onPuase(activity: Activity, pageName: String) {
        // A pause without a matching resume records nothing.
        val start = pageStarts.remove(pageName) ?: return
        record("page_end $pageName ${SystemClock.elapsedRealtime() - start}ms")
    }

    fun onLogIn(context: Context, loginName: String?) {
        record("login $loginName")
    }

    fun onEvent(activity: Activity, view: View?, eventId: String) {
        record("event $eventId ${activity.javaClass.simpleName}")
    }

    private fun record(entry: String) {
        // At the limit the oldest entry is dropped first, so the 201st record removes the first
        // one.
        if (records.size >= MAX_RECORDS) records.removeAt(0)
        records.add(entry)
    }
}
