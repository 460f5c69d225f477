/*
 * Routes a tapped message or a push payload to a screen. A course id always wins and opens the
 * course info screen. Without one, a list message falls back to its link in the web screen, and a
 * push falls back to its type in the message list of that type. When neither is present, nothing
 * opens.
 */
package com.ixdalio.rx.message

import android.content.Context
import com.ixdalio.rx.activity.TaoCourseInfoActivity
import com.ixdalio.rx.activity.WebActivity
import com.ixdalio.rx.network.message.MessageModel
import org.jetbrains.anko.startActivity
import org.json.JSONObject

/** Opens what a message or a push payload ({"courseId": ...} or {"type": ...}) points to. */
object MessageDispatcher {

    /**
     * A message with both a course id and a URL opens the course.
     */
    fun messageListItemClick(context: Context, type: String?, model: MessageModel) {
        openTarget(context, model.courseId, model.url)
    }

    /** Opens the course, or else the link; nothing when there is neither. */
    fun openTarget(context: Context, courseId: String?, url: String?) {
        if (!courseId.isNullOrEmpty()) {
            context.startActivity<TaoCourseInfoActivity>("course_id" to courseId)
        } else if (!url.isNullOrEmpty()) {
            context.startActivity<WebActivity>("Url" to url)
        }
    }

    fun notificationMessage(context: Context, content: String?) {
        // Content that is null, empty or not a JSON object makes JSONObject throw, so the method
        // returns without opening anything.
        val json = runCatching { JSONObject(content ?: "") }.getOrNull() ?: return
        // optString yields "" for a missing key, so the isNotEmpty checks below treat a missing
        // key like an empty one.
        val courseId = json.optString("courseId")
        val type = json.optString("type")
        if (courseId.isNotEmpty()) {
            context.startActivity<TaoCourseInfoActivity>("course_id" to courseId)
        } else if (type.isNotEmpty()) {
            context.startActivity<MessageListActivity>(MessageListActivity.KEY_TYPE to type)
        }
    }
}
