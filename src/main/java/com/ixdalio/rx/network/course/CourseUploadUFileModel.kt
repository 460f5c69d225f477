/*
 * Response model that carries a UFile under the JSON key "url", along with BaseResp's shared
 * fields.
 */
package com.ixdalio.rx.network.course

import com.ixdalio.rx.network.BaseResp
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CourseUploadUFileModel(@Json(name = "url") val file: UFile) : BaseResp()
