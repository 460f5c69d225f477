/*
 * Reads and writes FaceCompareData with Moshi as a JSON object with the keys uuid, bizCode,
 * compareMode and target. fromJson matches names against a prebuilt options table and decodes the
 * strings and the int through delegate adapters. It builds the object only after the closing
 * brace. All four keys are required and none may be null, while unknown keys are skipped. toJson
 * writes the same four keys in a fixed order.
 */
package com.ixdalio.rx.network.common

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class FaceCompareDataJsonAdapter(moshi: Moshi) : JsonAdapter<FaceCompareData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("uuid", "bizCode",
      "compareMode", "target")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "uuid")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.javaPrimitiveType,
      emptySet(), "compareMode")

  override fun toString(): String {
    return buildString {
      append("GeneratedJsonAdapter(").append("FaceCompareData").append(')')
    }
  }

  override fun fromJson(reader: JsonReader): FaceCompareData {
    var uuid: String? = null
    var bizCode: String? = null
    var compareMode: Int? = null
    var target: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the key's index in options (uuid 0, bizCode 1, compareMode 2, target 3)
      // or -1, and a repeated key simply overwrites the earlier value.
      when (reader.selectName(options)) {
        // An explicit JSON null throws here, unlike an absent key, which is caught after the loop.
        0 -> uuid = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("uuid", "uuid",
            reader)
        1 -> bizCode = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("bizCode",
            "bizCode", reader)
        2 -> compareMode = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("compareMode",
            "compareMode", reader)
        3 -> target = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("target",
            "target", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A key never seen leaves its local null, so for example {"uuid":"a"} fails on bizCode with a
    // missing-property error.
    return FaceCompareData(
        uuid = uuid ?: throw Util.missingProperty("uuid", "uuid", reader),
        bizCode = bizCode ?: throw Util.missingProperty("bizCode", "bizCode", reader),
        compareMode = compareMode ?: throw Util.missingProperty("compareMode", "compareMode",
            reader),
        target = target ?: throw Util.missingProperty("target", "target", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: FaceCompareData?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("uuid")
    stringAdapter.toJson(writer, value.uuid)
    writer.name("bizCode")
    stringAdapter.toJson(writer, value.bizCode)
    writer.name("compareMode")
    intAdapter.toJson(writer, value.compareMode)
    writer.name("target")
    stringAdapter.toJson(writer, value.target)
    writer.endObject()
  }
}
