/*
 * Body of a face comparison; Moshi's code generator builds its adapter.
 */
package com.ixdalio.rx.network.common

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FaceCompareData(val uuid: String, val bizCode: String, val compareMode: Int, val target: String)
