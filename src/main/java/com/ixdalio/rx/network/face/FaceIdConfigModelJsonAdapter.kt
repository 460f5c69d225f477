/*
 * Converts FaceIdConfigModel to and from JSON objects with the keys data, message and status. data
 * becomes the constructor's faceIdConfig, and its presence is tracked by a one-bit mask. message
 * and status belong to the BaseResp parent and are assigned on the new instance afterwards. The
 * nested object is handled by the adapter that Moshi returns for FaceIdConfig.
 */
package com.ixdalio.rx.network.face

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class FaceIdConfigModelJsonAdapter(moshi: Moshi) : JsonAdapter<FaceIdConfigModel>() {
    /**
     * Positions give the branch indexes in fromJson: 0 is data, 1 is message and 2 is status.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("data", "message", "status")

    private val faceIdConfigAdapter: JsonAdapter<FaceIdConfig> =
            moshi.adapter(FaceIdConfig::class.java, emptySet(), "faceIdConfig")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "message")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "status")

    @Volatile
    private var constructorRef: Constructor<FaceIdConfigModel>? = null

    /**
     * Capacity 39 is the exact length of GeneratedJsonAdapter(FaceIdConfigModel).
     */
    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("FaceIdConfigModel").append(')')
    }

    override fun fromJson(reader: JsonReader): FaceIdConfigModel {
        var faceIdConfig: FaceIdConfig? = null
        var message: String? = null
        var status: Int? = null
        // Only bit 0 matters here. It stays set when data is missing, so faceIdConfig becomes
        // FaceIdConfig() with its own defaults, and it is cleared to -2 once data is read.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null under data throws rather than using the default.
                    faceIdConfig = faceIdConfigAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("faceIdConfig", "data", reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    message = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("message",
                            "message", reader)
                }
                2 -> {
                    status = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status",
                            "status", reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The constructor takes only the FaceIdConfig, the mask and the marker, so message and
        // status never enter the mask.
        @Suppress("UNCHECKED_CAST")
        val localConstructor: Constructor<FaceIdConfigModel> = this.constructorRef ?:
                FaceIdConfigModel::class.java.getDeclaredConstructor(FaceIdConfig::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this.constructorRef = it
                }
        return localConstructor.newInstance(
                faceIdConfig,
                mask0,
                null
        ).apply {
            // Missing keys leave these null, which keeps whatever values BaseResp held after
            // construction.
            this.message = message ?: this.message
            this.status = status ?: this.status
        }
        }

        /**
         * Writes all three keys in the same order as the options list, with faceIdConfig under
         * data.
         */
        override fun toJson(writer: JsonWriter, value: FaceIdConfigModel?) {
            if (value == null) {
                throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
            }
            writer.beginObject()
            writer.name("data")
            faceIdConfigAdapter.toJson(writer, value.faceIdConfig)
            writer.name("message")
            stringAdapter.toJson(writer, value.message)
            writer.name("status")
            intAdapter.toJson(writer, value.status)
            writer.endObject()
        }
    }
