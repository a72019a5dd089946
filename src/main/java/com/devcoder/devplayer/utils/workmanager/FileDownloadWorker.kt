/*
 * Enqueues a URL download on construction, keeps the id DownloadManager returns, and registers a
 * receiver for download-complete broadcasts with this worker.
 */
package com.devcoder.devplayer.utils.workmanager

import android.app.DownloadManager
import android.content.Context
import android.content.IntentFilter
import androidx.appcompat.app.f0_2
import download.enqueueDownload

// Its receiver's kind, outside 0 to 9, takes f0_2's else branch.
class FileDownloadWorker(context: Context, url: String) {
    /**
     * This property is declared above init, so the id already exists when the receiver is
     * registered.
     */
    val downloadId = enqueueDownload(context, url)

    init {
        context.registerReceiver(f0_2(10, this), IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
    }
}
