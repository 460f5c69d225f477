package com.ixdalio.planmodulekotlin.utils

import android.content.Context
import android.util.Log
import com.ixdalio.rx.helper.RxDbHelp
import com.ixdalio.rx.network.Network
import com.ixdalio.rx.network.course.ApiCourse

/**
 * Sends the study progress saved on this device since the last sent record (videos watched
 * offline among them), and remembers the newest record's time once the server has it.
 */
object ProgressUtil {
    private const val LAST_SENT = "last_sent_create_time"
    /** Records sent and not yet answered: a check while they are on their way doesn't send them again. */
    private val sending = HashSet<String>()

    fun checkProgress(context: Context, loginName: String) {
        val sp = context.getSharedPreferences("progress", Context.MODE_PRIVATE)
        for (record in RxDbHelp.getHelper(context).getRecordsSince(sp.getString(LAST_SENT, "")!!)) {
            // Chapters without sections are saved under their chapter id, as the course screen does.
            val sectionId = record.sectionId.ifBlank { record.chapterId }
            val key = "${record.courseId} $sectionId ${record.create_time}"
            if (!sending.add(key)) continue
            ApiCourse.saveProgress(loginName, record.courseId, sectionId, "", record.playPosition.toDouble(), record.create_time,
                object : Network.OnResponseBaseListener {
                    override fun onSuccess() {
                        sending.remove(key)
                        if (record.create_time > sp.getString(LAST_SENT, "")!!) {
                            sp.edit().putString(LAST_SENT, record.create_time).apply()
                        }
                    }

                    override fun onFailure(status: Int, message: String) {
                        sending.remove(key)
                        Log.w("ProgressUtil", message)
                    }

                    override fun onError(message: String) {
                        sending.remove(key)
                        Log.w("ProgressUtil", message)
                    }
                })
        }
    }
}
