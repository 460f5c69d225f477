/*
 * Comment models: each comment's nick name, text and creation time, plus the list answer in its
 * envelope.
 */
package com.ixdalio.rx.network.comment

import com.ixdalio.rx.network.BaseModel

class CommentModel(var nickName: String = "", var content: String = "", var createTime: Long = 0)

class CommentListModel(val list: List<CommentModel> = listOf()) : BaseModel()
