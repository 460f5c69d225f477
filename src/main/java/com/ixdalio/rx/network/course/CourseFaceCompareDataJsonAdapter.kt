/*
 * Reads and writes CourseFaceCompareData as a flat JSON object of five string fields and two int
 * fields, all of them required. fromJson walks the keys in whatever order they arrive, stores each
 * in a nullable local and skips unknown keys. Only after endObject does it check that every field
 * was seen, then it calls the constructor in its declared order. toJson writes all seven keys back
 * in one fixed order. One string adapter and one int adapter are shared across the fields of their
 * type.
 */
package com.ixdalio.rx.network.course

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CourseFaceCompareDataJsonAdapter(moshi: Moshi) : JsonAdapter<CourseFaceCompareData>() {

  /**
   * Each name's position here is the index selectName returns, so reordering this list without
   * renumbering the when branches would store values in the wrong fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("bizCode", "videoStudyTime",
      "classCode", "compareMode", "resCode", "studentUserCode", "target")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "bizCode")

  /**
   * This adapter is shared by videoStudyTime and compareMode even though it is created with the
   * name videoStudyTime.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "videoStudyTime")

  @Suppress("UNCHECKED_CAST")
  override fun fromJson(reader: JsonReader): CourseFaceCompareData {
    var bizCode: String? = null
    var videoStudyTime: Int? = null
    var classCode: String? = null
    var compareMode: Int? = null
    var resCode: String? = null
    var studentUserCode: String? = null
    var target: String? = null
    reader.beginObject()
    // If a key appears twice, the later value wins, since each branch simply reassigns its local.
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> bizCode = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("bizCode",
            "bizCode", reader)
        1 -> videoStudyTime = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("videoStudyTime",
            "videoStudyTime", reader)
        2 -> classCode = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("classCode",
            "classCode", reader)
        // A value that cannot be read as an int fails inside intAdapter, while a JSON null fails
        // here with unexpectedNull naming the field.
        3 -> compareMode = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("compareMode",
            "compareMode", reader)
        4 -> resCode = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("resCode",
            "resCode", reader)
        5 -> studentUserCode = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("studentUserCode", "studentUserCode", reader)
        6 -> target = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("target",
            "target", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The checks run in constructor order, so for JSON lacking both classCode and target the error
    // names classCode, the first missing one.
    return CourseFaceCompareData(
        bizCode ?: throw Util.missingProperty("bizCode", "bizCode", reader),
        videoStudyTime ?: throw Util.missingProperty("videoStudyTime", "videoStudyTime", reader),
        classCode ?: throw Util.missingProperty("classCode", "classCode", reader),
        compareMode ?: throw Util.missingProperty("compareMode", "compareMode", reader),
        resCode ?: throw Util.missingProperty("resCode", "resCode", reader),
        studentUserCode ?: throw Util.missingProperty("studentUserCode", "studentUserCode", reader),
        target ?: throw Util.missingProperty("target", "target", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: CourseFaceCompareData?) {
    // Null is rejected rather than written as JSON null; callers that need null output must wrap
    // the adapter with nullSafe(), as the message says.
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("bizCode")
    stringAdapter.toJson(writer, value.bizCode)
    writer.name("videoStudyTime")
    intAdapter.toJson(writer, value.videoStudyTime)
    writer.name("classCode")
    stringAdapter.toJson(writer, value.classCode)
    writer.name("compareMode")
    intAdapter.toJson(writer, value.compareMode)
    writer.name("resCode")
    stringAdapter.toJson(writer, value.resCode)
    writer.name("studentUserCode")
    stringAdapter.toJson(writer, value.studentUserCode)
    writer.name("target")
    stringAdapter.toJson(writer, value.target)
    writer.endObject()
  }

  /**
   * The 43 is only the builder's starting capacity and does not limit the result.
   */
  override fun toString(): String = buildString(43) {
    append("GeneratedJsonAdapter(").append("CourseFaceCompareData").append(')')
  }
}
