/*
 * Downloads a stream and records finished downloads in SQLite. download() enqueues the URL, stores
 * its id and an in-progress flag in AppPrefs, then registers a completion receiver with this
 * helper, which carries the title, streamType and repository. Files are saved to the app's
 * external files folder under the URL's last path segment.
 */
package download

import android.app.DownloadManager
import android.content.ContentValues
import android.content.Context
import android.content.IntentFilter
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.net.Uri
import androidx.appcompat.app.f0_2
import prefs.AppPrefs

class DownloadHelper(
    private val context: Context,
    private val url: String,
    val title: String?,
    val streamType: String?,
    val repository: DownloadRepository,
) {
    /**
     * Holds the receiver from the most recent download(). Each call creates and registers a new
     * one.
     */
    var receiver: f0_2? = null

    fun download() {
        val id = enqueueDownload(context, url, title)
        // editor stays null until AppPrefs.init has run, and in that case nothing is stored.
        AppPrefs.editor?.putLong("downloadingItemId", id)?.putBoolean("isDownloadingProgress", true)?.apply()
        receiver = f0_2(9, this)
        context.registerReceiver(receiver, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
    }
}

fun enqueueDownload(context: Context, url: String, title: String? = null): Long {
    val uri = Uri.parse(url)
    val request = DownloadManager.Request(uri).setTitle(title)
        .setDestinationInExternalFilesDir(context, null, uri.lastPathSegment)
    return (context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).enqueue(request)
}

class DownloadRepository(context: Context) : SQLiteOpenHelper(context, "downloads.db", null, 1) {
    override fun onCreate(db: SQLiteDatabase) =
        db.execSQL("CREATE TABLE downloads (id INTEGER PRIMARY KEY, path TEXT, stream_type TEXT, title TEXT)")

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit

    fun addDownload(path: String, streamType: String, title: String?) {
        val row = ContentValues().apply {
            put("path", path)
            put("stream_type", streamType)
            put("title", title)
        }
        writableDatabase.insert("downloads", null, row)
    }
}
