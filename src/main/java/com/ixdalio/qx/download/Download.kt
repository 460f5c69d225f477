package com.ixdalio.qx.download

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import com.ixdalio.qx.download.entity.DownloadItem
import com.ixdalio.rx.RxApplication
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors

/**
 * The download queue. Its items are kept in the app's files (downloads.dat) across restarts, and
 * an item is known by its type, chapter_id and section_id. Downloads run over HTTP on one worker
 * thread, one at a time, into files/download.
 */
object Download {
    /** Set on the main thread whenever an item's status or progress changes; screens observe it to rebind. */
    @JvmField
    val changes = MutableLiveData<DownloadItem>()
    private val worker = Executors.newSingleThreadExecutor()
    private var loadedFor: Any? = null
    private var kept = ArrayList<DownloadItem>()
    @Volatile
    private var running: DownloadItem? = null
    private var shown = 0L

    private fun dir() = RxApplication.context.filesDir

    /** The kept items, read from the file when this application first needs them. */
    @Suppress("UNCHECKED_CAST")
    @Synchronized
    private fun items(): ArrayList<DownloadItem> {
        if (loadedFor !== RxApplication.context) {
            loadedFor = RxApplication.context
            kept = try {
                ObjectInputStream(File(dir(), "downloads.dat").inputStream()).use { it.readObject() as ArrayList<DownloadItem> }
            } catch (e: Exception) {
                ArrayList()
            }
        }
        return kept
    }

    @Synchronized
    private fun save(item: DownloadItem) {
        ObjectOutputStream(File(dir(), "downloads.dat").outputStream()).use { it.writeObject(items()) }
        changed(item, false)
    }

    /** Tells the screens on the main thread; progress at most every 200 ms. */
    private fun changed(item: DownloadItem, progress: Boolean) {
        if (progress && System.currentTimeMillis() - shown < 200) return
        shown = System.currentTimeMillis()
        Handler(Looper.getMainLooper()).post { changes.value = item }
    }

    @Synchronized
    private fun find(item: DownloadItem) =
        items().find { it.type == item.type && it.chapter_id == item.chapter_id && it.section_id == item.section_id }

    /** Keeps the item as given (callers queue it as 1); false when one with its ids is already kept. */
    @JvmStatic
    @Synchronized
    fun add(item: DownloadItem): Boolean {
        if (find(item) != null) return false
        items().add(item)
        save(item)
        return true
    }

    /** Downloads the kept item on the worker; items started while another runs wait their turn. */
    @JvmStatic
    fun start(item: DownloadItem) {
        val stored = find(item) ?: return
        worker.execute { run(stored) }
    }

    /** Pauses the running download after its current block; it waits again (status 1). */
    @JvmStatic
    fun stop() {
        running = null
    }

    @JvmStatic
    @Synchronized
    fun delete(item: DownloadItem) {
        val stored = find(item) ?: return
        if (running === stored) running = null
        items().remove(stored)
        stored.location?.let { File(it).delete() }
        save(stored)
    }

    /** Items left downloading by a process that ended wait again. */
    @JvmStatic
    @Synchronized
    fun reset() {
        items().filter { it.status == 2 && it !== running }.forEach {
            it.status = 1
            save(it)
        }
    }

    @JvmStatic
    fun getDownloadItems(): List<DownloadItem> = synchronized(this) { ArrayList(items()) }

    @JvmStatic
    @Synchronized
    fun getDownloadItemsByGroupAndType(group: String?, type: String?, status: Int) =
        items().filter { it.group_title == group && it.type == type && it.status == status }

    /** A partial file of a paused item is continued with a Range request when the server allows. */
    private fun run(item: DownloadItem) {
        if (item.status == 3 || find(item) !== item) return
        running = item
        item.status = 2
        save(item)
        val url = item.download_url
        val file = File(File(dir(), "download").apply { mkdirs() },
            "${item.type}_${item.chapter_id}_${item.section_id}_" + url.substringAfterLast('/'))
        try {
            val conn = URL(url).openConnection() as HttpURLConnection
            conn.connectTimeout = 15000
            conn.readTimeout = 30000
            if (file.exists() && file.length() == item.download_size) conn.setRequestProperty("Range", "bytes=${file.length()}-")
            if (conn.responseCode >= 300) throw IOException(conn.responseMessage)
            val append = conn.responseCode == 206
            if (!append) item.download_size = 0
            item.total_size = item.download_size + conn.contentLengthLong.coerceAtLeast(0)
            item.location = file.path
            conn.inputStream.use { input ->
                FileOutputStream(file, append).use { out ->
                    val buf = ByteArray(8192)
                    var n = 0
                    while (running === item && input.read(buf).also { n = it } >= 0) {
                        out.write(buf, 0, n)
                        item.download_size += n
                        changed(item, true)
                    }
                    item.status = if (n < 0) 3 else 1
                }
            }
            if (item.status == 3) item.total_size = item.download_size
        } catch (e: IOException) {
            item.status = -1
        }
        running = null
        if (find(item) !== item) file.delete()
        save(item)
    }
}
