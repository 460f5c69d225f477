/*
 * Maps a JSON object with a boolean "data" plus "message" and "status" to CourseAttendanceModel
 * and back. Keys may arrive in any order. "data" must be present and non-null, while the other two
 * replace the object's own values only when they appear. toJson always writes the three keys in
 * the order data, message, status.
 */
package com.ixdalio.rx.network.course

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CourseAttendanceModelJsonAdapter(moshi: Moshi) : JsonAdapter<CourseAttendanceModel>() {

  /**
   * Indexes 0, 1 and 2 here are the values selectName returns and must stay aligned with the when
   * branches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("data", "message", "status")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
      emptySet(), "attendance")

  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "message")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "status")

  @Suppress("UNCHECKED_CAST")
  override fun fromJson(reader: JsonReader): CourseAttendanceModel {
    var attendance: Boolean? = null
    var message: String? = null
    var status: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null, as in {"data":null}, throws at once instead of defaulting to false.
        0 -> attendance = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("attendance",
            "data", reader)
        1 -> message = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("message",
            "message", reader)
        2 -> status = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status", "status",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return CourseAttendanceModel(
        attendance ?: throw Util.missingProperty("attendance", "data", reader)).apply {
      // For example, {"data":true,"message":"ok"} yields attendance true and message "ok", with
      // status left as construction set it.
      this.message = message ?: this.message
      this.status = status ?: this.status
    }
  }

  override fun toJson(writer: JsonWriter, value: CourseAttendanceModel?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("data")
    booleanAdapter.toJson(writer, value.attendance)
    writer.name("message")
    stringAdapter.toJson(writer, value.message)
    writer.name("status")
    intAdapter.toJson(writer, value.status)
    writer.endObject()
  }

  override fun toString(): String = buildString(43) {
    append("GeneratedJsonAdapter(").append("CourseAttendanceModel").append(')')
  }
}
