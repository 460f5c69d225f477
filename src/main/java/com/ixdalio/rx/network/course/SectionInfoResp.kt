package com.ixdalio.rx.network.course

import com.ixdalio.rx.network.BaseModel
import com.squareup.moshi.Json

/** sectionInfo: the section's video and supervision settings under "data". */
class SectionInfoResp(@Json(name = "data") val sectionInfo: SectionInfoModel? = null) : BaseModel()
