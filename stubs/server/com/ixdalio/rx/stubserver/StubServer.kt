// Stand-in for the app's API server (its backend can't be had): a small working replacement that keeps its state in memory,
// loaded from a JSON data file. On its own: StubServerKt PORT DATA_FILE.
package com.ixdalio.rx.stubserver

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.ByteBuffer
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.util.Date
import java.util.UUID
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream
import kotlin.random.Random

class Platform(val platformId: String = "", val platformName: String = "")
class Progress(var studyTime: Int = 0, var status: String = "学习中")
class User(
    val loginName: String = "", var password: String = "", val userId: String = "", val nickName: String = "", var coins: Int = 0,
    val platforms: List<Platform> = listOf(), val bought: MutableMap<String, String> = mutableMapOf(),
    val favors: MutableSet<String> = mutableSetOf(), val readMessages: MutableSet<String> = mutableSetOf(),
    val unlocked: MutableSet<String> = mutableSetOf(), var title: String = "", val progress: MutableMap<String, Progress> = mutableMapOf()
)
class Section(
    val id: String = "", val name: String = "", val video: String = "", val isFreePlay: Boolean = false, val duration: Int = 0,
    val supervisionInfo: Map<String, Int> = mapOf(), val takeTimeList: List<Int> = listOf()
)
class Chapter(val id: String = "", val name: String = "", val sections: List<Section> = listOf())
class Course(
    val id: String = "", val name: String = "", val type: String = "", val price: Int = 0, val categoryId: String = "",
    val studyCount: Int = 0, val createTime: String = "", val imageUrl: String = "", val preview: String? = null,
    val description: String = "", val chapters: List<Chapter> = listOf(), val courses: List<String> = listOf()
)
class Category(val id: String = "", val name: String = "", val list: List<Category> = listOf())
class Module(val id: String = "", val name: String = "", val courses: List<String> = listOf())
class Comment(val targetId: String = "", val type: String = "", val nickName: String = "", val content: String = "", val createTime: Long = 0)
class Doc(
    val id: String = "", val name: String = "", val categoryId: String = "", val price: Int = 0, var reads: Int = 0,
    var downs: Int = 0, val size: String = "", val file: String = ""
)
class Column(val id: String = "", val type: String = "", val name: String = "", val children: List<Doc> = listOf())
class DocCategory(val id: String = "", val name: String = "", val image_url: String = "", val list: List<Map<String, String>> = listOf())
class Message(
    val id: String = "", val type: String = "", val title: String = "", val content: String = "", val createTime: Long = 0,
    val courseId: String? = null, val url: String? = null
)
class Ad(val id: String = "", val title: String = "", val image: String = "", val courseId: String? = null, val url: String? = null)
class Data(
    val users: List<User> = listOf(), val categories: List<Category> = listOf(), val courses: List<Course> = listOf(),
    val modules: List<Module> = listOf(), val comments: MutableList<Comment> = mutableListOf(),
    val docCategories: List<DocCategory> = listOf(), val columns: List<Column> = listOf(), val messages: List<Message> = listOf(),
    val homeAds: List<Ad> = listOf(), val categoryAds: Map<String, List<Ad>> = mapOf(), val faceConfig: Map<String, Int> = mapOf(),
    val pages: Map<String, String> = mapOf()
)
/** One report the app sent: kind is startStudy, endStudy, studyHour, saveProgress, verification, recordVideo, faceCompare or facePicture. */
class Record(val user: String, val kind: String, val params: Map<String, String>)
/** A verification code or a face check handed out for a section. */
class Code(val user: String, val code: String, val sectionId: String, val expires: Long)

private class Part(val name: String, val filename: String?, val bytes: ByteArray)
private class Failure(val status: Int, message: String) : Exception(message)

/**
 * The stub API server on 127.0.0.1. Tests read its state: [data] (users with password, coins, bought course ids with their end
 * date ("" = no end), favours "type:id", read message ids, unlocked documents, title and per-section progress; courses, comments,
 * documents with reads and downs, and the rest of the data file), [records] (the study reports, in order), [uploads] (files by
 * served path), [codes] (verification codes by bizCode), [faceCodes] (face checks by bizCode). [user] finds a user, [tokenFor]
 * issues a token as app/syncConfig does, [reset] reloads the data file. Paths in the data ("/media/..") are served by it and
 * handed out as absolute URLs.
 */
class StubServer(private val dataFile: File, port: Int = 0) {
    private val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    val baseUrl = "http://127.0.0.1:${http.address.port}"
    lateinit var data: Data
        private set
    val records = mutableListOf<Record>()
    val uploads = mutableMapOf<String, ByteArray>()
    val codes = mutableMapOf<String, Code>()
    val faceCodes = mutableMapOf<String, Code>()
    private val tokens = mutableMapOf<String, String>()
    private val served = mutableSetOf<String>()
    private val gson = Gson()

    init {
        reset()
        http.createContext("/") { ex -> synchronized(this) { handle(ex) } }
        http.start()
    }

    fun reset() = synchronized(this) {
        records.clear(); uploads.clear(); codes.clear(); faceCodes.clear(); served.clear()
        data = gson.fromJson(absolute(JsonParser.parseString(dataFile.readText())), Data::class.java)
    }

    fun stop() = http.stop(0)

    fun user(loginName: String): User = data.users.first { it.loginName == loginName }

    fun tokenFor(loginName: String): String = synchronized(this) { UUID.randomUUID().toString().also { tokens[it] = loginName } }

    private fun absolute(e: JsonElement): JsonElement = when {
        e.isJsonObject -> e.apply { asJsonObject.entrySet().forEach { it.setValue(absolute(it.value)) } }
        e.isJsonArray -> JsonArray().apply { e.asJsonArray.forEach { add(absolute(it)) } }
        e.isJsonPrimitive && e.asJsonPrimitive.isString && e.asString.startsWith("/") -> JsonPrimitive(baseUrl + e.asString.also { served += it })
        else -> e
    }

    private fun handle(ex: HttpExchange) {
        try {
            val path = ex.requestURI.path
            val p = params(ex.requestURI.rawQuery)
            val type = ex.requestHeaders.getFirst("Content-Type") ?: ""
            val body = ex.requestBody.readBytes()
            var file: Part? = null
            if (type.startsWith("application/x-www-form-urlencoded")) p += params(String(body))
            if (type.startsWith("multipart/")) multipart(body, type.substringAfter("boundary=")).forEach {
                if (it.filename == null) p[it.name] = String(it.bytes) else file = it
            }
            val u = data.users.find { it.loginName == p["login_name"] } ?: data.users.find { it.loginName == tokens[ex.requestHeaders.getFirst("token")] }
            when {
                path.startsWith("/vcode/") -> codes[path.removePrefix("/vcode/").removeSuffix(".png")]
                    ?.let { send(ex, 200, "image/png", codePng(it.code)) } ?: send(ex, 404, "text/plain", "no such code".toByteArray())
                path == "/app/protocol" -> page(ex, "protocol_" + p["type"], null)
                path.startsWith("/pages/") && path in served -> page(ex, path.removePrefix("/pages/"), p["login_name"])
                path in uploads -> send(ex, 200, "application/octet-stream", uploads[path]!!)
                path in served -> send(ex, 200, if (path.startsWith("/img/")) "image/png" else "application/octet-stream",
                    if (path.startsWith("/img/")) png(32, 32) { _, _ -> path.hashCode() and 0xFFFFFF } else ByteArray(4096) { (path.hashCode() + it).toByte() })
                else -> {
                    val answer = try {
                        mapOf("status" to 0, "message" to "ok") + (api(path, p, u, file, body) ?: return send(ex, 404, "text/plain", "no such path".toByteArray()))
                    } catch (f: Failure) {
                        mapOf("status" to f.status, "message" to f.message)
                    }
                    send(ex, 200, "application/json; charset=utf-8", gson.toJson(answer).toByteArray())
                }
            }
        } catch (e: Exception) {
            send(ex, 500, "text/plain", e.toString().toByteArray())
        }
    }

    private fun api(path: String, p: Map<String, String>, u: User?, file: Part?, body: ByteArray): Map<String, Any?>? = when (path) {
        "/course_info" -> {
            val c = course(p["course_id"]) ?: fail(1, "课程不存在")
            if (u?.bought?.get(c.id)?.let { it.isNotEmpty() && it < LocalDate.now().toString() } == true) fail(2, "课程已过期")
            mapOf("course" to courseJson(c, u, p["package_id"]))
        }
        "/courses" -> page(p, data.courses.filter { c ->
            (p["category_id"].isNullOrEmpty() || c.categoryId in categoryIds(p["category_id"])) &&
                (p["word"].isNullOrEmpty() || c.name.contains(p["word"]!!, true)) &&
                (p["ispackage"].isNullOrEmpty() || (c.type == "package") == (p["ispackage"] == "1")) &&
                (p["price"].isNullOrEmpty() || (c.price > 0) == (p["price"] == "1"))
        }.let { l -> when (p["sort"]) { "new" -> l.sortedByDescending { it.createTime }; "hot" -> l.sortedByDescending { it.studyCount }; else -> l } }
            .map { listItem(it, u) })
        "/module_course_list" -> page(p, (data.modules.find { it.id == p["module_id"] } ?: fail(1, "模块不存在")).courses.mapNotNull { course(it) }.map { listItem(it, u) })
        "/course/categories" -> {
            val list = if (p["category_id"].isNullOrEmpty()) data.categories else findCategory(data.categories, p["category_id"])?.list ?: fail(1, "分类不存在")
            mapOf("list" to if (p["with_sub"] == "true") list else list.map { Category(it.id, it.name) })
        }
        "/tao_course/recommend4user" -> {
            val tags = u?.title.orEmpty().split("|").filter { it.isNotBlank() }
            val ids = tags.flatMap { t -> categoryIds(allCategories(data.categories).find { it.name == t }?.id) }
            val list = data.courses.filter { !bought(u, it.id, null) && (tags.isEmpty() || it.categoryId in ids) }.sortedByDescending { it.studyCount }
            mapOf("module" to mapOf("name" to "为你推荐", "list" to list.map { listItem(it, u) }))
        }
        "/related_courses" -> {
            val c = course(p["course_id"]) ?: fail(1, "课程不存在")
            mapOf("list" to data.courses.filter { it.categoryId == c.categoryId && it.id != c.id }.map { mapOf("id" to it.id, "name" to it.name, "imageUrl" to it.imageUrl) })
        }
        "/course/saveProgress" -> {
            val user = need(u)
            val c = course(p["course_id"])?.takeIf { bought(user, it.id, p["package_id"]) } ?: fail(1, "未购买该课程")
            val s = c.chapters.flatMap { it.sections }.find { it.id == p["section_id"] } ?: fail(1, "小节不存在")
            progress(user, s, p["study_location"]!!.toDouble().toInt())
            record(user, "saveProgress", p)
        }
        "/course/addFreeGoods" -> {
            val user = need(u)
            val c = course(p["course_id"]) ?: fail(1, "课程不存在")
            if (c.price > 0) fail(1, "该课程需购买后学习")
            user.bought[c.id] = ""
            mapOf("message" to "加入学习成功")
        }
        "/sectionInfo" -> {
            val c = course(p["courseId"])
            val s = c?.chapters?.flatMap { it.sections }?.find { it.id == p["sectionId"] } ?: fail(1, "小节不存在")
            if (!s.isFreePlay && !bought(u, c.id, p["packageId"])) fail(1, "未购买该课程")
            mapOf("data" to mapOf("video" to s.video, "supervisionInfo" to s.supervisionInfo, "takeTimeList" to s.takeTimeList))
        }
        "/third/startStudy" -> record(need(u).also { progress(it, section(p["sectionId"]), null) }, "startStudy", p)
        "/third/endStudy" -> record(need(u).also { section(p["sectionId"]) }, "endStudy", p)
        "/third/studyHour" -> record(need(u).also { progress(it, section(p["sectionId"]), p["playTime"]!!.toInt()) }, "studyHour", p)
        "/third/whetherAttendance" -> {
            val user = need(u)
            mapOf("data" to records.any { it.user == user.loginName && it.kind == "faceCompare" && it.params["sectionId"] == p["sectionId"] })
        }
        "/third/getVerificationCode" -> {
            val code = Code(need(u).loginName, (1..4).map { Random.nextInt(10) }.joinToString(""), section(p["sectionId"]).id, System.currentTimeMillis() + 300_000)
            val biz = UUID.randomUUID().toString().also { codes[it] = code }
            mapOf("data" to mapOf("bizCode" to biz, "expiresTime" to SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(code.expires)),
                "verificationImagePath" to "$baseUrl/vcode/$biz.png"))
        }
        "/third/submitVerificationCode" -> {
            val user = need(u)
            val code = codes[p["bizCode"]]?.takeIf { it.user == user.loginName && it.expires > System.currentTimeMillis() } ?: fail(1, "验证码已失效")
            if (code.code != p["verificationCode"]) fail(1, "验证码错误")
            codes.remove(p["bizCode"])
            record(user, "verification", p + ("sectionId" to code.sectionId)) + ("message" to "验证通过")
        }
        "/third/submitRecordVideoUrl" -> {
            if (p["recordVideoUrl"].orEmpty().removePrefix(baseUrl) !in uploads) fail(1, "录像不存在")
            record(need(u), "recordVideo", p)
        }
        "/upload_file" -> {
            need(u)
            val f = file?.takeIf { it.bytes.isNotEmpty() } ?: fail(1, "没有文件")
            val path = "/uploads/${uploads.size + 1}_${f.filename}".also { uploads[it] = f.bytes }
            mapOf("url" to mapOf("image_url" to baseUrl + path))
        }
        "/third/updateErcunPhotosUrl" -> {
            if (p["ercunPhotoUrl"].orEmpty().removePrefix(baseUrl) !in uploads) fail(1, "图片不存在")
            record(need(u), "facePicture", p)
        }
        "/third/getFaceConfig" -> {
            val code = Code(need(u).loginName, "", section(p["sectionId"]).id, System.currentTimeMillis() + 1000L * data.faceConfig["expiresTime"]!!)
            mapOf("data" to mapOf("bizCode" to UUID.randomUUID().toString().also { faceCodes[it] = code }, "expiresTime" to data.faceConfig["expiresTime"]))
        }
        "/third/faceCompare" -> {
            val user = need(u)
            val req = JsonParser.parseString(String(body)).asJsonObject.entrySet().associate { it.key to it.value.asString }
            val code = faceCodes[req["bizCode"]]?.takeIf { it.user == user.loginName && it.expires > System.currentTimeMillis() } ?: fail(1, "人脸验证已失效")
            // No faces are compared here: any request that carries an unexpired bizCode issued to
            // this user by getFaceConfig is recorded as a faceCompare, whatever picture it holds.
            // Because of this record, whetherAttendance then answers true for that section.
            record(user, "faceCompare", req + ("sectionId" to code.sectionId)) +
                ("message" to "Stand-in: face comparison is a vendor service; the picture was not compared")
        }
        "/document/categories" -> page(p, data.docCategories.filter { p["category_id"].isNullOrEmpty() || it.id == p["category_id"] })
        "/document/columns" -> mapOf("list" to data.columns.filter { it.type == p["type"] }.map { col ->
            mapOf("id" to col.id, "name" to col.name, "children" to col.children.map { docJson(it) })
        })
        "/document/documents" -> page(p, data.columns.filter { (p["type"].isNullOrEmpty() || it.type == p["type"]) && (p["column_id"].isNullOrEmpty() || it.id == p["column_id"]) }
            .flatMap { it.children }.filter { p["category_id"].isNullOrEmpty() || it.categoryId == p["category_id"] }.map { docJson(it) })
        "/document/read" -> {
            val d = data.columns.filter { p["column_id"].isNullOrEmpty() || it.id == p["column_id"] }.flatMap { it.children }
                .find { it.id == p["id"] } ?: fail(2, "文档不存在")
            if (d.price > 0 && (u == null || d.id !in u.unlocked)) {
                if (u == null) fail(2, "请先登录")
                if (u.coins < d.price) fail(1, "金币不足,本文档需要${d.price}金币,你有${u.coins}金币(1)")
                u.coins -= d.price
                u.unlocked += d.id
            }
            if (p["action"] == "download") d.downs++ else d.reads++
            mapOf("document" to mapOf("url" to d.file))
        }
        "/user/updatePassword" -> {
            val user = need(u)
            if (user.password != p["old_password"]) fail(1, "原密码错误")
            if (p["new_password"].orEmpty().length < 6) fail(1, "新密码至少6位")
            user.password = p["new_password"]!!
            mapOf("userInfo" to userInfo(user))
        }
        "/user/info" -> need(u).let {
            mapOf("userInfo" to userInfo(it), "virtualSystem" to mapOf("coins" to it.coins, "rule" to "$baseUrl/pages/coin_rule"), "platformIds" to it.platforms)
        }
        "/user/saveTitle" -> {
            (data.users.find { it.userId == p["user_id"] } ?: fail(1, "用户不存在")).title = p["title"].orEmpty()
            mapOf()
        }
        "/app/syncConfig" -> need(u).let {
            mapOf("token" to tokenFor(it.loginName), "platformId" to it.platforms.firstOrNull()?.platformId, "platformName" to it.platforms.firstOrNull()?.platformName)
        }
        "/app/addFavor", "/app/removeFavor" -> {
            val user = need(u)
            if (p["type"] == "course") course(p["id"]) ?: fail(1, "课程不存在")
            if (path == "/app/addFavor") user.favors += "${p["type"]}:${p["id"]}" else user.favors -= "${p["type"]}:${p["id"]}"
            mapOf()
        }
        "/ad/home" -> mapOf("ads" to data.homeAds)
        "/ad/category" -> mapOf("adList" to data.categoryAds[p["category_id"]].orEmpty())
        "/comment/add" -> {
            need(u)
            if (p["content"].isNullOrBlank()) fail(1, "评论内容不能为空")
            data.comments += Comment(p["target_id"]!!, p["type"]!!, p["nick_name"].orEmpty(), p["content"]!!, System.currentTimeMillis())
            mapOf("message" to "评论成功")
        }
        "/comment/list" -> mapOf("list" to data.comments.filter { it.targetId == p["target_id"] && it.type == p["type"] }.sortedByDescending { it.createTime })
        "/message/list" -> need(u).let { user ->
            mapOf("list" to data.messages.filter { it.type == p["type"] }.sortedByDescending { it.createTime }.map { m ->
                mapOf("id" to m.id, "type" to m.type, "title" to m.title, "content" to m.content, "createTime" to m.createTime,
                    "courseId" to m.courseId, "url" to m.url, "isRead" to (m.id in user.readMessages))
            })
        }
        "/message/read" -> {
            val user = need(u)
            user.readMessages += (data.messages.find { it.id == p["id"] } ?: fail(1, "消息不存在")).id
            mapOf()
        }
        else -> null
    }

    private fun fail(status: Int, message: String): Nothing = throw Failure(status, message)
    private fun need(u: User?) = u ?: fail(401, "请先登录")
    private fun course(id: String?) = data.courses.find { it.id == id }
    private fun section(id: String?) = data.courses.flatMap { it.chapters }.flatMap { it.sections }.find { it.id == id } ?: fail(1, "小节不存在")
    private fun allCategories(list: List<Category>): List<Category> = list + list.flatMap { allCategories(it.list) }
    private fun findCategory(list: List<Category>, id: String?) = allCategories(list).find { it.id == id }
    private fun categoryIds(id: String?) = findCategory(data.categories, id)?.let { c -> allCategories(listOf(c)).map { it.id } }.orEmpty()
    private fun page(p: Map<String, String>, list: List<Any>) =
        mapOf("list" to list.drop(p["page_offset"]?.toIntOrNull() ?: 0).take(p["page_size"]?.toIntOrNull() ?: 10))
    private fun userInfo(u: User) = mapOf("userId" to u.userId, "loginName" to u.loginName, "nickName" to u.nickName)
    private fun listItem(c: Course, u: User?) =
        mapOf("id" to c.id, "name" to c.name, "imageUrl" to c.imageUrl, "type" to c.type, "price" to c.price, "isBuy" to bought(u, c.id, null))
    private fun docJson(d: Doc) = mapOf("id" to d.id, "name" to d.name, "reads" to "${d.reads}", "size" to d.size, "downs" to "${d.downs}")

    private fun record(u: User, kind: String, p: Map<String, String>): Map<String, Any?> {
        records += Record(u.loginName, kind, p.toMap())
        return mapOf()
    }

    /** Bought and not ended, directly or through the package [pkg] that holds the course. */
    private fun bought(u: User?, id: String, pkg: String?): Boolean {
        fun has(c: String?) = u?.bought?.get(c)?.let { it.isEmpty() || it >= LocalDate.now().toString() } == true
        return has(id) || (course(pkg)?.courses?.contains(id) == true && has(pkg))
    }

    /** A section counts as finished once the position is within 5 s of its end; its position then starts over at 0. */
    private fun progress(u: User, s: Section, position: Int?) {
        val pr = u.progress.getOrPut(s.id) { Progress() }
        if (position == null) return
        if (position + 5 >= s.duration) pr.status = "已学完"
        pr.studyTime = if (position + 5 >= s.duration) 0 else position
    }

    private fun courseJson(c: Course, u: User?, pkg: String?): Map<String, Any?> {
        val buy = bought(u, c.id, pkg)
        return mapOf("id" to c.id, "name" to c.name, "imageUrl" to c.imageUrl, "description" to c.description, "type" to c.type,
            "preview" to c.preview, "isBuy" to buy, "isFavor" to (u?.favors?.contains("course:" + c.id) == true),
            "chapters" to c.chapters.map { ch ->
                mapOf("id" to ch.id, "name" to ch.name, "sections" to ch.sections.map { s ->
                    mapOf("id" to s.id, "name" to s.name, "video" to s.video.takeIf { buy || s.isFreePlay }, "isFreePlay" to s.isFreePlay,
                        "studyTime" to (u?.progress?.get(s.id)?.studyTime ?: 0), "studyStatus" to (u?.progress?.get(s.id)?.status ?: "未学习"))
                })
            },
            "courses" to c.courses.mapNotNull { course(it) }.map { courseJson(it, u, c.id) })
    }

    private fun page(ex: HttpExchange, name: String, loginName: String?) {
        val html = data.pages[name] ?: return send(ex, 404, "text/plain", "no such page".toByteArray())
        val coins = data.users.find { it.loginName == loginName }?.let { "<p>${it.nickName}: ${it.coins}</p>" }.orEmpty()
        send(ex, 200, "text/html; charset=utf-8", "<html><body>$html$coins</body></html>".toByteArray())
    }

    private fun send(ex: HttpExchange, code: Int, type: String, bytes: ByteArray) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun params(raw: String?): MutableMap<String, String> = raw.orEmpty().split("&").filter { it.isNotEmpty() }
        .associate { URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("=", ""), "UTF-8") }.toMutableMap()

    private fun multipart(body: ByteArray, boundary: String) = String(body, Charsets.ISO_8859_1).split("--$boundary").mapNotNull { s ->
        val head = s.substringBefore("\r\n\r\n", "")
        Regex("; name=\"([^\"]*)\"").find(head)?.let { name ->
            Part(name.groupValues[1], Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1),
                s.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1))
        }
    }

    /** The code's digits drawn as seven-segment figures. */
    private fun codePng(code: String) = png(112, 48) { x, y ->
        val i = (x - 8) / 26
        val lx = (x - 8) % 26
        val ly = y - 6
        val lit = x >= 8 && i < code.length && (0..6).any { s ->
            DIGITS[code[i] - '0'] shr s and 1 == 1 && SEGMENTS[s].let { lx >= it[0] && lx < it[2] && ly >= it[1] && ly < it[3] }
        }
        if (lit) 0x203080 else 0xF0F0F0
    }

    private fun png(w: Int, h: Int, rgb: (Int, Int) -> Int): ByteArray {
        val raw = ByteArrayOutputStream()
        for (y in 0 until h) {
            raw.write(0)
            for (x in 0 until w) rgb(x, y).let { raw.write(it shr 16); raw.write(it shr 8); raw.write(it) }
        }
        val out = ByteArrayOutputStream().apply { write(byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10)) }
        fun chunk(type: String, d: ByteArray) {
            val b = ByteBuffer.allocate(d.size + 12).putInt(d.size).put(type.toByteArray()).put(d)
            out.write(b.putInt(CRC32().apply { update(b.array(), 4, d.size + 4) }.value.toInt()).array())
        }
        chunk("IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(byteArrayOf(8, 2, 0, 0, 0)).array())
        chunk("IDAT", ByteArrayOutputStream().also { o -> DeflaterOutputStream(o).use { it.write(raw.toByteArray()) } }.toByteArray())
        chunk("IEND", ByteArray(0))
        return out.toByteArray()
    }

    private companion object {
        val DIGITS = intArrayOf(0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F)
        val SEGMENTS = arrayOf(
            intArrayOf(0, 0, 20, 4), intArrayOf(16, 0, 20, 18), intArrayOf(16, 18, 20, 36), intArrayOf(0, 32, 20, 36),
            intArrayOf(0, 18, 4, 36), intArrayOf(0, 0, 4, 18), intArrayOf(0, 16, 20, 20)
        )
    }
}

fun main(args: Array<String>) {
    val server = StubServer(File(args.getOrElse(1) { "stubs/server/data.json" }), args.getOrElse(0) { "8099" }.toInt())
    println("Stub API server at ${server.baseUrl}")
}
