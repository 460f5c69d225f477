package com.ixdalio.rx.activity

import com.ixdalio.qx.download.Download

/**
 * Starts the download of the holder's item.
 */
class DownloadRunnable(private val holder: DocumentsListAdapter.SectionItemViewHolder) : Runnable {
    override fun run() {
        holder.downloadItem?.let { Download.start(it) }
    }
}
