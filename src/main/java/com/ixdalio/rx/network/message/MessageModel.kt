package com.ixdalio.rx.network.message

import com.ixdalio.rx.network.BaseModel

/** One message; it points to a course ([courseId]), a link ([url]) or nothing. */
class MessageModel(
    var id: String = "",
    var title: String = "",
    var content: String = "",
    var createTime: Long = 0,
    var isRead: Boolean = false,
    var type: String = "",
    var courseId: String? = null,
    var url: String? = null
)

class MessageListModel(val list: List<MessageModel> = listOf()) : BaseModel()
