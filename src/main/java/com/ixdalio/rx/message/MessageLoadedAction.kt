/*
 * Given the loaded messages, hides the activity's loading view and sets a new MessageListAdapter,
 * built over a copy of the list, on the message ListView, replacing any previous adapter.
 */
package com.ixdalio.rx.message

import android.widget.ListView
import com.ixdalio.rx.R
import com.ixdalio.rx.network.message.MessageModel

internal class MessageLoadedAction(private val callback: MessageHandlerCallback) : Function1<List<MessageModel>, Unit> {
    override fun invoke(messageModels: List<MessageModel>) {
        callback.activity.hideLoading()
        callback.activity.findViewById<ListView>(R.id.message_list_lv).adapter =
                callback.activity.MessageListAdapter(ArrayList(messageModels))
    }
}
