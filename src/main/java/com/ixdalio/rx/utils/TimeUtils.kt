package com.ixdalio.rx.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object TimeUtils {
    /** A duration as "mm:ss", or "h:mm:ss" from one hour on. */
    @JvmStatic
    fun getShortTimeStr(millis: Long): String {
        val seconds = millis / 1000
        val h = seconds / 3600
        val m = seconds % 3600 / 60
        val s = seconds % 60
        return if (h > 0) String.format("%d:%02d:%02d", h, m, s) else String.format("%02d:%02d", m, s)
    }

    /** Today's messages show their time, older ones their date. */
    @JvmStatic
    fun getDateTimeDescription(createTime: Long): String {
        val day = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val date = Date(createTime)
        return if (day.format(date) == day.format(Date())) SimpleDateFormat("HH:mm", Locale.getDefault()).format(date) else day.format(date)
    }
}
