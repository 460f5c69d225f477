/*
 * Runs the message list screen's two network actions when the screen posts them: loading its list,
 * and marking one message read. A successful read calls the screen's loadListData, so the list is
 * fetched again after each mark. Any failure or error hides the loading indicator and shows the
 * message as a toast.
 */
package com.ixdalio.rx.message

import android.os.Handler
import android.os.Message
import com.ixdalio.rx.network.Network
import com.ixdalio.rx.network.message.ApiMessage
import com.ixdalio.rx.network.message.MessageModel
import com.ixdalio.rx.utils.ToastUtils
import com.ixdalio.rx.utils.UserManager

/** LOAD_LIST loads the messages of the screen's type; MARK_READ marks msg.obj read and loads again. */
class MessageHandlerCallback(val activity: MessageListActivity) : Handler.Callback {

    override fun handleMessage(msg: Message): Boolean {
        val loginName = UserManager.getLoginName(activity)
        when (msg.what) {
            // A missing type extra is sent as an empty type.
            MessageListActivity.LOAD_LIST -> ApiMessage.list(loginName, activity.intent.getStringExtra(MessageListActivity.KEY_TYPE) ?: "",
                    object : Network.OnResponseListListener<MessageModel> {
                        // A null list reaches MessageLoadedAction as an empty list.
                        override fun onSuccess(list: List<MessageModel>?) = MessageLoadedAction(this@MessageHandlerCallback)(list ?: emptyList())
                        override fun onFailure(status: Int, message: String) = showError(message)
                        override fun onError(message: String) = showError(message)
                    })
            // msg.obj must hold the MessageModel to mark; the cast throws for anything else.
            MessageListActivity.MARK_READ -> ApiMessage.read(loginName, (msg.obj as MessageModel).id, object : Network.OnResponseBaseListener {
                override fun onSuccess() = activity.loadListData()
                override fun onFailure(status: Int, message: String) = showError(message)
                override fun onError(message: String) = showError(message)
            })
            else -> return false
        }
        return true
    }

    private fun showError(message: String) {
        activity.hideLoading()
        ToastUtils.showToast(activity, message)
    }
}
