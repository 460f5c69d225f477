/*
 * Converts PictureVerificationCode to and from JSON with Moshi while honoring the class's default
 * values. fromJson reads the three string keys and records in a bitmask which ones appeared. It
 * then calls the Kotlin default-arguments constructor through reflection, so missing keys take
 * their declared defaults. That constructor is looked up once and cached in a volatile field.
 * toJson always writes all three keys.
 */
package com.ixdalio.rx.network.common

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PictureVerificationCodeJsonAdapter(moshi: Moshi) : JsonAdapter<PictureVerificationCode>() {
  private val options: JsonReader.Options = JsonReader.Options.of("bizCode", "expiresTime",
      "verificationImagePath")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "bizCode")

  @Volatile
  private var constructorRef: Constructor<PictureVerificationCode>? = null

  override fun toString(): String {
    return buildString {
      append("GeneratedJsonAdapter(").append("PictureVerificationCode").append(')')
    }
  }

  override fun fromJson(reader: JsonReader): PictureVerificationCode {
    var bizCode: String? = null
    var expiresTime: String? = null
    var verificationImagePath: String? = null
    // All bits start set, meaning every parameter uses its default, and each key that is read
    // clears its own bit.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit null throws instead of using the default; only an absent key gets the
          // default.
          bizCode = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("bizCode",
              "bizCode", reader)
          // Clears bit 0; for example, if only bizCode arrives the mask ends as 0xfffffffe, so
          // expiresTime and verificationImagePath (bits 1 and 2) get their defaults.
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          expiresTime = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("expiresTime",
              "expiresTime", reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          verificationImagePath = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "verificationImagePath", "verificationImagePath", reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    val localConstructor = constructorRef
    return if (localConstructor == null) {
      // Parameter list of the default-arguments constructor: the three fields, the int mask, and
      // Moshi's marker class for the trailing parameter.
      val constructorParameterTypes = arrayOf<Class<*>?>(
          String::class.java,
          String::class.java,
          String::class.java,
          Int::class.javaPrimitiveType!!,
          Util.DEFAULT_CONSTRUCTOR_MARKER
      )
      this.constructorRef = PictureVerificationCode::class.java.getDeclaredConstructor(
          *constructorParameterTypes)
      constructorRef!!.newInstance(
          bizCode,
          expiresTime,
          verificationImagePath,
          mask0,
          null
      )
    } else {
      localConstructor.newInstance(
          bizCode,
          expiresTime,
          verificationImagePath,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: PictureVerificationCode?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("bizCode")
    stringAdapter.toJson(writer, value.bizCode)
    writer.name("expiresTime")
    stringAdapter.toJson(writer, value.expiresTime)
    writer.name("verificationImagePath")
    stringAdapter.toJson(writer, value.verificationImagePath)
    writer.endObject()
  }
}
