/*
 * Holds the face ID configuration, bizCode and expiresTime, with defaults for keys missing from
 * the JSON.
 */
package com.ixdalio.rx.network.face

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FaceIdConfig(
        @Json(name = "bizCode")
        val bizCode: String = "",
        @Json(name = "expiresTime")
        val expiresTime: Int = 0
)
