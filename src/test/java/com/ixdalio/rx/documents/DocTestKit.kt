package com.ixdalio.rx.documents

import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.view.View
import android.view.View.MeasureSpec
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixdalio.qx.download.Download
import com.ixdalio.qx.download.entity.DownloadItem
import com.ixdalio.rx.TestSupport
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo

internal val app get() = RuntimeEnvironment.getApplication()

/** Wi-Fi, mobile data or (null) no network. */
internal fun network(type: Int?) = shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(
    type?.let { ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, it, 0, true, NetworkInfo.State.CONNECTED) })

/** Lays the list out (binding every row) and gives its rows in order. */
internal fun rows(rv: RecyclerView): List<View> {
    rv.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(8000, MeasureSpec.EXACTLY))
    rv.layout(0, 0, 1080, 8000)
    return (0 until rv.childCount).map { rv.getChildAt(it) }
}

internal fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

internal fun View.click(id: Int) = findViewById<View>(id).performClick()

/** A download of one of the stub server's files, known by chapter (column) and section (document) ids. */
internal fun item(id: String, chapter: String, status: Int = 1, group: String = "教辅", type: String = "document", path: String = "/files/$id.pdf") =
    DownloadItem().apply {
        this.type = type; chapter_id = chapter; section_id = id; title = id; group_title = group; this.status = status
        img = TestSupport.server.baseUrl + "/img/c1.png"; download_url = TestSupport.server.baseUrl + path
    }

internal fun download(items: List<DownloadItem>) {
    items.forEach { Download.add(it); Download.start(it) }
    TestSupport.idleUntil { items.all { it.status == 3 } }
}
