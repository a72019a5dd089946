package com.devcoder.devplayer.utils.workmanager

import android.app.DownloadManager
import android.content.Context
import android.content.IntentFilter
import android.net.Uri
import androidx.appcompat.app.f0_2

// Its receiver's kind, outside 0 to 9, takes f0_2's else branch.
class FileDownloadWorker(context: Context, url: String) {
    val downloadId = (context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).enqueue(
        Uri.parse(url).let { DownloadManager.Request(it).setDestinationInExternalFilesDir(context, null, it.lastPathSegment) },
    )

    init {
        context.registerReceiver(f0_2(10, this), IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
    }
}
