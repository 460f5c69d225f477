package com.ixdalio.rx.network.ad

import com.ixdalio.rx.network.BaseModel

/** An ad: its picture, and the course or link it opens. */
class Ad(var id: String = "", var title: String = "", var image: String = "", var courseId: String? = null, var url: String? = null)

typealias AdModel = Ad

class AdsResp(val ads: List<Ad> = listOf()) : BaseModel()

class AdResp(val adList: List<Ad> = listOf()) : BaseModel()
