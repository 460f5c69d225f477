/*
 * Moshi adapter that converts CourseUploadUFileModel to and from JSON. The nested "url" object
 * goes through a UFile adapter, and "message" and "status" go through string and int adapters.
 * Keys may arrive in any order. fromJson builds the model from the file, then copies message and
 * status onto it, because these are not constructor parameters. toJson writes all three keys back.
 */
package com.ixdalio.rx.network.course

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CourseUploadUFileModelJsonAdapter(
    moshi: Moshi
) : JsonAdapter<CourseUploadUFileModel>() {
    /**
     * Order matters: selectName returns a key's position in this list, so 0, 1 and 2 pick the
     * matching branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("url",
            "message",
            "status")

    private val uFileAdapter: JsonAdapter<UFile> = moshi.adapter<UFile>(UFile::class.java, emptySet(),
            "file")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java, emptySet(),
            "message")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java, emptySet(),
            "status")

    /**
     * The capacity of 44 is the exact result length, 21 + 22 + 1 characters.
     */
    override fun toString(): String = buildString(44) {
        append("GeneratedJsonAdapter(").append("CourseUploadUFileModel").append(')')
    }

    override fun fromJson(reader: JsonReader): CourseUploadUFileModel {
        var file: UFile? = null
        var message: String? = null
        var status: Int? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    file = uFileAdapter.fromJson(reader)
                    // An explicit JSON null for "url" fails here, while a missing key fails after
                    // the loop.
                    if (file == null) throw Util.unexpectedNull("file", "url", reader)
                }
                1 -> message = stringAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull("message", "message", reader)
                2 -> status = intAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull("status", "status", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        return CourseUploadUFileModel(
            file = file ?: throw Util.missingProperty("file", "url", reader)
        ).apply {
            // If a key was absent, the value BaseResp already holds is kept rather than being
            // replaced with null.
            this.message = message ?: this.message
            this.status = status ?: this.status
        }
    }

    override fun toJson(writer: JsonWriter, value: CourseUploadUFileModel?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("url")
        uFileAdapter.toJson(writer, value.file)
        writer.name("message")
        stringAdapter.toJson(writer, value.message)
        writer.name("status")
        intAdapter.toJson(writer, value.status)
        writer.endObject()
    }
}
