/*
 * Lists the document columns the server returns for the "type" extra and marks sections that are
 * already downloaded, using snapshots from Download that are refreshed on each change. The adapter
 * holds the same columns list that the server reply later fills. A tapped section with a finished
 * download opens its local file through a FileProvider chooser. Any other section asks the server
 * for a reading URL and opens it in WebActivity.
 */
package com.ixdalio.rx.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixdalio.qx.download.Download
import com.ixdalio.qx.download.entity.DownloadItem
import com.ixdalio.rx.R
import com.ixdalio.rx.network.Network
import com.ixdalio.rx.network.document.ApiDocument
import com.ixdalio.rx.network.document.DocumentColumn
import com.ixdalio.rx.network.document.DocumentReadEntity
import com.ixdalio.rx.utils.ToastUtils
import com.ixdalio.rx.utils.UserManager
import org.jetbrains.anko.startActivity
import java.io.File

/**
 * The columns of the document type in the "type" extra; downloads are grouped under the "name"
 * extra. A tap opens a downloaded document from its file, any other is read online.
 */
class DocumentListActivity : AppCompatActivity(), OnRecyclerViewItemClickListener {
    /**
     * Result of the last permissionRequest check.
     */
    var isGetPermissions = false
    /**
     * This keeps the system permission prompt to at most once per activity instance.
     */
    private var asked = false
    private val columns = ArrayList<DocumentColumn>()
    private lateinit var adapter: DocumentsListAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_document_list)
        val loading = findViewById<LinearLayout>(R.id.document_loading)
        // The adapter shares this columns list, which stays empty until the server answers and
        // notifyDataSetChanged runs.
        adapter = DocumentsListAdapter(columns, intent.getStringExtra("name") ?: "", loading, this)
        val list = findViewById<RecyclerView>(R.id.document_rv)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        // The adapter gets a copy of the kept items now and a fresh copy after each change.
        // Download posts changes on the main thread, and the observer stops with this activity's
        // lifecycle.
        adapter.downloadItems = Download.getDownloadItems()
        Download.changes.observe(this) { adapter.downloadItems = Download.getDownloadItems() }
        ApiDocument.getColumns(UserManager.getLoginName(this), intent.getStringExtra("type") ?: "",
            object : Network.OnResponseListListener<DocumentColumn> {
                override fun onSuccess(list: List<DocumentColumn>?) {
                    loading.visibility = View.GONE
                    // A null list from the server is treated as empty.
                    columns.addAll(list.orEmpty())
                    adapter.notifyDataSetChanged()
                }

                // A failure is handled like an error: the loading view hides and the message is
                // shown.
                override fun onFailure(status: Int, message: String) = onError(message)

                override fun onError(message: String) {
                    loading.visibility = View.GONE
                    ToastUtils.showToast(this@DocumentListActivity, message)
                }
            })
    }

    /** Storage needs no permission from Android 10 on; before that it is asked for once. */
    fun permissionRequest() {
        isGetPermissions = Build.VERSION.SDK_INT >= 29 || ContextCompat.checkSelfPermission(this,
            Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
        if (!isGetPermissions && !asked) {
            asked = true
            // The request code is 1.
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 1)
        }
    }

    override fun onClick(section: Int, position: Int) {
        val column = columns[section]
        val child = column.children[position]
        // The ids are compared ignoring case, so a column id "A1" matches an item whose chapter_id
        // is "a1". Only items with status 3 count.
        val done = adapter.downloadItems?.find {
            it.status == 3 && column.id.equals(it.chapter_id, true) && child.id.equals(it.section_id, true)
        }
        if (done != null) return openFile(this, done)
        // With no usable download, the server gives a reading URL for the "read" action. A null
        // model or URL opens nothing.
        ApiDocument.getDocumentRead(UserManager.getLoginName(this), child.id, column.id, "read",
            object : Network.OnResponseModelListener<DocumentReadEntity> {
                override fun onSuccess(model: DocumentReadEntity?) {
                    model?.url?.let { startActivity<WebActivity>("Url" to it) }
                }

                // The literal "(1)" is stripped from the failure message before it is shown.
                override fun onFailure(status: Int, message: String) = onError(message.replace("(1)", ""))

                override fun onError(message: String) = ToastUtils.showToast(this@DocumentListActivity, message)
            })
    }

    companion object {
        /** Offers the downloaded file to the apps that view its type. */
        fun openFile(context: Context, item: DownloadItem) {
            val file = File(item.location)
            // getUriForFile throws when no FileProvider with this authority covers the file's
            // path.
            val uri = FileProvider.getUriForFile(context, context.packageName + ".files", file)
            val type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension) ?: "*/*"
            // The read grant lets the chosen app open the content URI.
            val intent = Intent(Intent.ACTION_VIEW).setDataAndType(uri, type).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            context.startActivity(Intent.createChooser(intent, null))
        }
    }
}
