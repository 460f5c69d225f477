/*
 * Hosts DownloadFragment and answers its callbacks. It reports whether edit mode is on, and it
 * opens or plays an item only once its status is 3.
 */
package com.ixdalio.rx.activity

import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.ixdalio.qx.download.entity.DownloadItem
import com.ixdalio.rx.R
import com.ixdalio.rx.fragment.DownloadFragment
import com.ixdalio.rx.utils.ToastUtils

/**
 * The download list, or with the "downloaded" extra the downloaded one. The edit button toggles
 * the delete buttons; a finished video plays, a finished document opens.
 */
class DownloadActivity : AppCompatActivity(), DownloadFragment.OnListFragmentInteractionListener {
    private var edit = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_download)
        // The fragment is added only on first creation; after the activity is re-created the
        // fragment manager restores it, and adding it again would stack a second one.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.download_content,
                DownloadFragment.newInstance(intent.getBooleanExtra("downloaded", false))).commit()
        }
        findViewById<Button>(R.id.download_edit).setOnClickListener {
            // The fragment learns about the toggle through edit() and reads the state back through
            // editStatus.
            edit = !edit
            (it as Button).text = if (edit) "完成" else "编辑"
            (supportFragmentManager.findFragmentById(R.id.download_content) as DownloadFragment).edit()
        }
    }

    override fun editStatus() = edit

    override fun onListFragmentInteraction(item: DownloadItem) {
        when {
            // Any status other than 3 (waiting, running or failed) only shows a toast.
            item.status != 3 -> ToastUtils.showToast(this, "下载完成后才能打开")
            item.type == "document" -> DocumentListActivity.openFile(this, item)
            else -> TaoCourseDownVideoActivity.start(this, item)
        }
    }
}
