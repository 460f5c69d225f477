package com.ixdalio.rx.network.common

import com.ixdalio.rx.network.BaseResp
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * @Description 图片验证码，生成验证码model
 */
@JsonClass(generateAdapter = true)
data class PictureVerificationCodeModel(
    @Json(name = "data")
    val pictureVerificationCode: PictureVerificationCode
):BaseResp()
