/*
 * Converts FaceIdConfig to and from JSON objects keyed bizCode and expiresTime. fromJson accepts
 * keys in any order and records which were present in a bitmask. It then builds the object through
 * the data class's synthetic default-arguments constructor, so missing keys get their declared
 * defaults. That constructor is looked up once and cached in a volatile field.
 */
package com.ixdalio.rx.network.face

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class FaceIdConfigJsonAdapter(moshi: Moshi) : JsonAdapter<FaceIdConfig>() {
    /**
     * Positions give the branch indexes in fromJson: 0 is bizCode and 1 is expiresTime.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("bizCode", "expiresTime")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "bizCode")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
            "expiresTime")

    @Volatile
    private var constructorRef: Constructor<FaceIdConfig>? = null

    /**
     * Capacity 34 is the exact length of GeneratedJsonAdapter(FaceIdConfig).
     */
    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("FaceIdConfig").append(')')
    }

    override fun fromJson(reader: JsonReader): FaceIdConfig {
        var bizCode: String? = null
        // Starts at 0 rather than null because it goes to a primitive int parameter even when the
        // key is absent.
        var expiresTime: Int? = 0
        // With all bits set, every parameter takes its default, and each key that is read clears
        // its bit. For example, JSON with only bizCode leaves -2, so expiresTime falls back to 0.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null for a known key throws; only a missing key falls back to the
                    // default.
                    bizCode = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("bizCode",
                            "bizCode", reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    expiresTime = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("expiresTime",
                            "expiresTime", reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The trailing int parameter receives the mask, and the marker type selects the synthetic
        // constructor; null is passed for the marker.
        @Suppress("UNCHECKED_CAST")
        val localConstructor: Constructor<FaceIdConfig> = this.constructorRef ?:
                FaceIdConfig::class.java.getDeclaredConstructor(String::class.java, Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this.constructorRef = it
                }
        return localConstructor.newInstance(
                bizCode,
                expiresTime,
                mask0,
                null
        )
    }

    /**
     * A null value throws instead of producing JSON null, and both keys are always written.
     */
    override fun toJson(writer: JsonWriter, value: FaceIdConfig?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("bizCode")
        stringAdapter.toJson(writer, value.bizCode)
        writer.name("expiresTime")
        intAdapter.toJson(writer, value.expiresTime)
        writer.endObject()
    }
}
