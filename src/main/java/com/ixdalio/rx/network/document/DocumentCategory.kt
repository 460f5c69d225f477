/*
 * Category entry parsed by Gson; its JSON list field fills children with subcategories.
 */
package com.ixdalio.rx.network.document

import com.google.gson.annotations.SerializedName

data class DocumentCategory(
    var id: String,
    var image_url: String?,//分类头图地址
    var name: String,//专题名称
    @SerializedName("list")
    var children: ArrayList<DocumentCategoryChild>
)
