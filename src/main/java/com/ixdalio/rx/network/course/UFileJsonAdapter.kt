/*
 * Converts between JSON objects and UFile, reading the single image_url name into url and skipping
 * every other name. fromJson fails both on a JSON null for image_url and when the name never
 * appears, so a UFile always carries a non-null url. toJson writes url back under image_url.
 */
package com.ixdalio.rx.network.course

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * UFile json解析
 */
class UFileJsonAdapter(
    moshi: Moshi
) : JsonAdapter<UFile>() {
    private val options: JsonReader.Options = JsonReader.Options.of("image_url")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "url")

    public override fun toString(): String = "GeneratedJsonAdapter(UFile)"

    override fun fromJson(reader: JsonReader): UFile {
        var url: String? = null
        reader.beginObject()

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // If image_url appears twice, the later value replaces the earlier one.
                    url = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("url", "image_url", reader)
                }
            }
        }
        reader.endObject()
        // Reaching here with url still null means image_url never appeared, which throws a
        // missing-property error.
        return UFile(url ?: throw Util.missingProperty("url", "image_url", reader))
    }

    override fun toJson(writer: JsonWriter, value: UFile?) {
        if (value == null) throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("image_url")
        stringAdapter.toJson(writer, value.url)
        writer.endObject()
    }
}
