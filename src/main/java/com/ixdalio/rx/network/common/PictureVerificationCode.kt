/*
 * Holds a picture verification response; every field has a default, so keys absent from the JSON
 * fall back to it.
 */
package com.ixdalio.rx.network.common

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
public data class PictureVerificationCode(
  @Json(name = "bizCode")
  val bizCode: String = "",
  @Json(name = "expiresTime")
  val expiresTime: String = "",
  @Json(name = "verificationImagePath")
  val verificationImagePath: String = ""
)
