/*
 * Converts between JSON objects with "data", "message" and "status" keys and
 * PictureVerificationCodeModel. It reads the keys in any order and writes them back in one fixed
 * order. fromJson collects each known key into a nullable local and requires "data". It then
 * builds the model and copies message and status onto it only when they were present. toJson emits
 * all three keys from the model's current values.
 */
package com.ixdalio.rx.network.common

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class PictureVerificationCodeModelJsonAdapter(moshi: Moshi) : JsonAdapter<PictureVerificationCodeModel>() {

  /**
   * selectName returns a key's position in this list, so "data" is 0, "message" 1 and "status" 2,
   * matching the when branches below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("data", "message", "status")

  private val pictureVerificationCodeAdapter: JsonAdapter<PictureVerificationCode> =
      moshi.adapter(PictureVerificationCode::class.java, emptySet(), "pictureVerificationCode")

  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "message")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "status")

  @Suppress("UNCHECKED_CAST")
  override fun fromJson(reader: JsonReader): PictureVerificationCodeModel {
    var pictureVerificationCode: PictureVerificationCode? = null
    var message: String? = null
    var status: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // A repeated key overwrites the earlier value; an unlisted key such as "extra" returns -1
      // and is skipped along with its value.
      when (reader.selectName(options)) {
        0 -> pictureVerificationCode =
            pictureVerificationCodeAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("pictureVerificationCode", "data", reader)
        // Although this adapter is typed String?, a JSON null for "message" still throws here
        // rather than clearing the field.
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
    // "data" is the only required key; if it is absent, missingProperty throws after the whole
    // object has been consumed.
    return PictureVerificationCodeModel(
        pictureVerificationCode ?: throw
        Util.missingProperty("pictureVerificationCode", "data", reader)).apply {
      // An absent "message" or "status" leaves whatever value the new object already holds, so
      // {"data":{...},"status":200} sets status to 200 and keeps message unchanged.
      this.message = message ?: this.message
      this.status = status ?: this.status
    }
  }

  override fun toJson(writer: JsonWriter, value: PictureVerificationCodeModel?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("data")
    pictureVerificationCodeAdapter.toJson(writer, value.pictureVerificationCode)
    writer.name("message")
    stringAdapter.toJson(writer, value.message)
    writer.name("status")
    intAdapter.toJson(writer, value.status)
    writer.endObject()
  }

  override fun toString(): String = buildString(50) {
    append("GeneratedJsonAdapter(").append("PictureVerificationCodeModel").append(')')
  }
}
