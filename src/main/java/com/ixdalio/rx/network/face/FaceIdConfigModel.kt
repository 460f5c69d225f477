/*
 * Response model whose data key carries the FaceIdConfig, on top of BaseResp's fields.
 */
package com.ixdalio.rx.network.face

import com.ixdalio.rx.network.BaseResp
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FaceIdConfigModel(
        @Json(name = "data")
        val faceIdConfig: FaceIdConfig = FaceIdConfig()
):BaseResp()
