/*
 * Converts between JSON objects and SupervisionInfo instances with Moshi, mapping JSON names onto
 * differently named properties, such as recordVideoTime onto recordVideoDuration and videoOnHook
 * onto superVisionType. fromJson reads each known name into an Int local and clears one bit of a
 * mask per name found. It then builds the object through a cached reflective constructor, so
 * absent names keep the class's defaults. toJson writes all five properties back under the same
 * JSON names, so a written object reads back with every bit cleared.
 */
package com.ixdalio.rx.network.course

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * SupervisionInfo json解析
 */
class SupervisionInfoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SupervisionInfo>() {
    @Volatile
    private var constructorRef: Constructor<SupervisionInfo>? = null

    /**
     * Index order here fixes the when branches in fromJson: 0 is recordVideoTime through 4 for
     * videoStartFace.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("recordVideoTime", "recordVideoTimePoint",
        "videoOnHook", "videoPlayRecord", "videoStartFace")

    /**
     * One Int adapter serves all five fields in both directions.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java,
        emptySet(), "recordVideoDuration")

    public override fun toString(): String = "GeneratedJsonAdapter(SupervisionInfo)"

    override fun fromJson(reader: JsonReader): SupervisionInfo {
        var recordVideoDuration = 0
        var recordVideoTimePoint = 0
        var superVisionType = 0
        var needRecord = 0
        var attendanceStart = 0
        // Each bit still set marks a parameter that keeps its default value
        var mask0 = 0.inv()
        reader.beginObject()

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null throws instead of keeping the default, while a missing name
                    // leaves the bit set so the default applies.
                    recordVideoDuration = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("recordVideoDuration", "recordVideoTime", reader)
                    // With only recordVideoTime and videoStartFace present, the mask ends as all
                    // ones without 0x1 and 0x10, so the other three parameters take defaults.
                    mask0 = mask0 and 0x1.inv()
                }
                1 -> {
                    recordVideoTimePoint = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("recordVideoTimePoint", "recordVideoTimePoint", reader)
                    mask0 = mask0 and 0x2.inv()
                }
                2 -> {
                    superVisionType = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("superVisionType", "videoOnHook", reader)
                    mask0 = mask0 and 0x4.inv()
                }
                3 -> {
                    needRecord = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("needRecord", "videoPlayRecord", reader)
                    mask0 = mask0 and 0x8.inv()
                }
                4 -> {
                    attendanceStart = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("attendanceStart", "videoStartFace", reader)
                    mask0 = mask0 and 0x10.inv()
                }
            }
        }
        reader.endObject()

        // Looks up the synthetic constructor taking five ints, the mask and the marker, and passes
        // null for the marker.
        return (constructorRef ?: SupervisionInfo::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).apply {
            this@SupervisionInfoJsonAdapter.constructorRef = this
        }).newInstance(
            recordVideoDuration,
            recordVideoTimePoint,
            superVisionType,
            needRecord,
            attendanceStart,
            mask0,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value: SupervisionInfo?) {
        // Rejects null so callers needing nulls must use nullSafe().
        if (value == null) throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("recordVideoTime")
        intAdapter.toJson(writer, value.recordVideoDuration)
        writer.name("recordVideoTimePoint")
        intAdapter.toJson(writer, value.recordVideoTimePoint)
        writer.name("videoOnHook")
        intAdapter.toJson(writer, value.superVisionType)
        writer.name("videoPlayRecord")
        intAdapter.toJson(writer, value.needRecord)
        writer.name("videoStartFace")
        intAdapter.toJson(writer, value.attendanceStart)
        writer.endObject()
    }
}
