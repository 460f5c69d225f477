/*
 * Moshi adapter that converts SectionInfoModel to and from JSON. fromJson records which of the
 * three keys appeared by clearing bits in mask0. It then passes the values it read, plus that
 * mask, to the defaults constructor, which applies the declared default for each parameter whose
 * bit is still set. That constructor is found by reflection on first use and then cached. toJson
 * writes all three keys.
 */
package com.ixdalio.rx.network.course

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SectionInfoModelJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SectionInfoModel>() {
    @Volatile
    private var constructorRef: Constructor<SectionInfoModel>? = null

    private val options: JsonReader.Options = JsonReader.Options.of("video",
            "supervisionInfo",
            "takeTimeList")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java, emptySet(),
            "videoUrl")

    private val supervisionInfoAdapter: JsonAdapter<SupervisionInfo> =
            moshi.adapter<SupervisionInfo>(SupervisionInfo::class.java, emptySet(), "supervisionInfo")

    private val listOfIntAdapter: JsonAdapter<List<Int>> =
            moshi.adapter<List<Int>>(Types.newParameterizedType(List::class.java, Int::class.javaObjectType),
            emptySet(), "timeList")

    /**
     * 38 is the exact result length, 21 + 16 + 1 characters.
     */
    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(").append("SectionInfoModel").append(')')
    }

    override fun fromJson(reader: JsonReader): SectionInfoModel {
        var videoUrl: String? = null
        var supervisionInfo: SupervisionInfo? = null
        var timeList: List<Int>? = null
        // Every bit starts set, which means every parameter takes its default. Bits 0, 1 and 2
        // stand for video, supervisionInfo and takeTimeList.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    videoUrl = stringAdapter.fromJson(reader)
                    // A present key with a null value is an error, not a signal to use the
                    // default.
                    if (videoUrl == null) throw Util.unexpectedNull("videoUrl", "video", reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    supervisionInfo = supervisionInfoAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("supervisionInfo", "supervisionInfo", reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    timeList = listOfIntAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("timeList", "takeTimeList", reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // Unknown keys were skipped above, so only the three known keys affect the mask.
        reader.endObject()
        // Reflectively invoke the synthetic defaults constructor that applies the default values
        val localConstructor = this.constructorRef ?:
            SectionInfoModel::class.java.getDeclaredConstructor(String::class.java,
                    SupervisionInfo::class.java, List::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also {
            this.constructorRef = it
        }
        // For a body holding only "video", mask0 ends as 0xfffffffe (-2), so supervisionInfo
        // becomes SupervisionInfo() and timeList an empty list. The final null fills the marker
        // parameter.
        return localConstructor.newInstance(
                videoUrl,
                supervisionInfo,
                timeList,
                mask0,
                null)
    }

    override fun toJson(writer: JsonWriter, value: SectionInfoModel?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("video")
        stringAdapter.toJson(writer, value.videoUrl)
        writer.name("supervisionInfo")
        supervisionInfoAdapter.toJson(writer, value.supervisionInfo)
        writer.name("takeTimeList")
        // The list is always written, even when it is the empty default.
        listOfIntAdapter.toJson(writer, value.timeList)
        writer.endObject()
    }
}
