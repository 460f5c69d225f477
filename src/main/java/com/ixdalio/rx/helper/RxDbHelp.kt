package com.ixdalio.rx.helper

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.ixdalio.rx.entity.CourseRecord

/**
 * Watch history: one row per course, chapter and section.
 */
class RxDbHelp private constructor(private val appContext: Context) : SQLiteOpenHelper(appContext, "rx.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE course_record (id INTEGER PRIMARY KEY AUTOINCREMENT, course_id TEXT, course_name TEXT, " +
                "course_logo TEXT, chapter_id TEXT, section_id TEXT, course_length TEXT, play_position REAL, " +
                "play_progress TEXT, create_time TEXT)"
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    fun getCourseRecordByCourseIdChapterIdSectionId(courseId: String, chapterId: String, sectionId: String): CourseRecord? =
        query("course_id = ? AND chapter_id = ? AND section_id = ?", courseId, chapterId, sectionId).firstOrNull()

    /** The newest record of a course. */
    fun getRecordById(courseId: String): CourseRecord? = query("course_id = ?", courseId).firstOrNull()

    /** Records saved after createTime, newest first. */
    fun getRecordsSince(createTime: String): List<CourseRecord> = query("create_time > ?", createTime)

    /** Updates the row of the record's course, chapter and section, or inserts one. */
    fun save(record: CourseRecord?) {
        record ?: return
        val values = ContentValues().apply {
            put("course_id", record.courseId)
            put("course_name", record.courseName)
            put("course_logo", record.courseLogo)
            put("chapter_id", record.chapterId)
            put("section_id", record.sectionId)
            put("course_length", record.courseLength)
            put("play_position", record.playPosition)
            put("play_progress", record.playProgress)
            put("create_time", record.create_time)
        }
        val args = arrayOf(record.courseId, record.chapterId, record.sectionId)
        val db = writableDatabase
        if (db.update("course_record", values, "course_id = ? AND chapter_id = ? AND section_id = ?", args) == 0) {
            db.insert("course_record", null, values)
        }
    }

    private fun query(where: String, vararg args: String): List<CourseRecord> =
        readableDatabase.query("course_record", null, where, args, null, null, "create_time DESC, id DESC").use { c ->
            val list = ArrayList<CourseRecord>()
            while (c.moveToNext()) list.add(read(c))
            list
        }

    private fun read(c: Cursor) = CourseRecord().apply {
        courseId = c.getString(c.getColumnIndexOrThrow("course_id"))
        courseName = c.getString(c.getColumnIndexOrThrow("course_name"))
        courseLogo = c.getString(c.getColumnIndexOrThrow("course_logo"))
        chapterId = c.getString(c.getColumnIndexOrThrow("chapter_id"))
        sectionId = c.getString(c.getColumnIndexOrThrow("section_id"))
        courseLength = c.getString(c.getColumnIndexOrThrow("course_length"))
        playPosition = c.getFloat(c.getColumnIndexOrThrow("play_position"))
        playProgress = c.getString(c.getColumnIndexOrThrow("play_progress"))
        create_time = c.getString(c.getColumnIndexOrThrow("create_time"))
    }

    companion object {
        private var helper: RxDbHelp? = null

        @JvmStatic
        @Synchronized
        fun getHelper(context: Context): RxDbHelp {
            val app = context.applicationContext
            helper?.let { if (it.appContext === app) return it }
            return RxDbHelp(app).also { helper = it }
        }
    }
}
