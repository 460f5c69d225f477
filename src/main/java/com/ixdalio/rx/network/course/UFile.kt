/*
 * Holds one image address, read from and written to JSON name image_url.
 */
package com.ixdalio.rx.network.course

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UFile(@Json(name = "image_url") val url: String)
