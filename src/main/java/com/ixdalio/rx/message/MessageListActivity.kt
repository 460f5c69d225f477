/*
 * Shows a titled message list, handing list loading and read-marking to a Handler whose callback
 * holds this activity. initData sets the title from the intent, wires item clicks, shows loading
 * and posts LOAD_LIST. MessageLoadedAction puts the loaded list into a MessageListAdapter. Page
 * analytics open in onResume and close in onPause.
 */
package com.ixdalio.rx.message

import android.os.Handler
import android.widget.AdapterView
import android.widget.ListView
import androidx.core.content.ContextCompat
import com.ixdalio.rx.R
import com.ixdalio.rx.adapter.CommonAdapter
import com.ixdalio.rx.base.BaseActivity
import com.ixdalio.rx.network.message.MessageModel
import com.ixdalio.rx.rongxueanalytics.RXAnalyties
import com.ixdalio.rx.utils.TimeUtils
import com.ixdalio.rx.utils.ViewHolder
import com.umeng.analytics.MobclickAgent

class MessageListActivity : BaseActivity() {
    private val handler: Handler = Handler(MessageHandlerCallback(this))

    override fun getLayoutId(): Int {
        return R.layout.activity_message_list
    }

    override fun initTitleBar() {

    }

    override fun initSubView() {

    }

    override fun initData() {
        commonTitleTv?.text = intent.getStringExtra(KEY_TITLE)
        findViewById<ListView>(R.id.message_list_lv).apply {
            onItemClickListener = AdapterView.OnItemClickListener { parent, _, position, _ ->
                val messageModel = parent.getItemAtPosition(position) as MessageModel
                // getStringExtra gives null when KEY_TYPE is absent, and that null is passed on
                // unchanged.
                MessageDispatcher.messageListItemClick(context, intent.getStringExtra(KEY_TYPE), messageModel)
                // Only unread items post MARK_READ, with the clicked model as the message object.
                if (!messageModel.isRead) {
                    this@MessageListActivity.handler.sendMessage(this@MessageListActivity.handler.obtainMessage(MARK_READ, messageModel))
                }
            }
        }
        // Loading is shown before the request is posted, and MessageLoadedAction hides it.
        showLoading()
        loadListData()
    }

    /**
     * Only posts LOAD_LIST and returns at once, so nothing is loaded during this call itself.
     */
    fun loadListData() {
        handler.sendEmptyMessage(LOAD_LIST)
    }

    override fun onResume() {
        super.onResume()
        // This page label must match the one in onPause so that the start and end events pair up.
        MobclickAgent.onPageStart("消息列表页")
        RXAnalyties.onResume(this, "消息列表页")
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("消息列表页")
        RXAnalyties.onPuase(this, "消息列表页")
    }

    /**
     * Inner, so it is built through an activity instance, as MessageLoadedAction does with
     * callback.activity.
     */
    inner class MessageListAdapter(datas: List<MessageModel>) : CommonAdapter<MessageModel>(datas, R.layout.message_list_item_layout) {

        override fun convert(holder: ViewHolder, messageModel: MessageModel) {
            holder.setText(R.id.message_list_item_content_tv, messageModel.content)
                    .setText(R.id.message_list_item_time_tv, TimeUtils.getDateTimeDescription(messageModel.createTime))
                    .setText(R.id.message_list_item_title_tv, messageModel.title)
            // Read messages show all three texts in gray; unread ones use tab_indicator_text for
            // content and time, and black for the title.
            holder.setTextColor(R.id.message_list_item_content_tv, ContextCompat.getColor(context, if (messageModel.isRead) android.R.color.darker_gray else android.R.color.tab_indicator_text))
            holder.setTextColor(R.id.message_list_item_time_tv, ContextCompat.getColor(context, if (messageModel.isRead) android.R.color.darker_gray else android.R.color.tab_indicator_text))
            holder.setTextColor(R.id.message_list_item_title_tv, ContextCompat.getColor(context, if (messageModel.isRead) android.R.color.darker_gray else android.R.color.black))
        }
    }

    companion object {
        const val KEY_TYPE = "TYPE"
        const val KEY_TITLE = "TITLE"

        private const val TAG = "MessageListActivity"

        internal const val LOAD_LIST = 0x247
        internal const val MARK_READ = 0x354
    }
}
