/*
 * Dispatches each received broadcast to one handler, chosen by the integer kind fixed at
 * construction, and casts target to the type that handler expects. Handlers cover a night-mode
 * update, audio capability changes, sorting the active connection into integer network codes for a
 * tracker, toggling playback on a player screen, and reacting to download completion. The kind
 * field is mutable and is read again on every broadcast. A target that does not match its kind
 * fails with a ClassCastException at the first broadcast, not at construction.
 */
package androidx.appcompat.app

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.telephony.TelephonyManager
import android.widget.Toast
import audio.AudioCaps
import audio.AudioCapsWatcher
import com.bumptech.glide.manager.ConnectivityWatcher
import com.bumptech.glide.manager.RefreshTask
import com.devcoder.devplayer.utils.workmanager.FileDownloadWorker
import com.devcoder.rhythmplayer.R
import download.DownloadHelper
import events.BroadcastHandler
import platform.NetworkTypeCallback
import platform.NetworkTypeTracker
import platform.PlatformInfo
import player.PlayerScreen
import prefs.AppPrefs
import receivers.IntentHandler
import support.ObjectChecks
import toast.ToastHelper

/**
 * Kind selects the branch in onReceive, and target stays untyped until that branch casts it. Any
 * kind value without its own case, such as 10 or -1, falls into the final else branch, which
 * treats target as a FileDownloadWorker.
 */
class f0_2(
    var kind: Int,
    val target: Any,
) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        when (kind) {
            0 -> (target as PowerSaveNightMode).update()
            3 -> {
                // Registering for a sticky broadcast delivers its last value at once. Returning
                // here means only changes that arrive after registration reach the watcher.
                if (isInitialStickyBroadcast) return
                AudioCapsWatcher.onCapsChanged(target as AudioCapsWatcher, AudioCaps.fromIntent(context, intent))
            }
            1 -> {
                // Translate the specific Android network interface events into grouped
                // network type events.
                val tracker = target as NetworkTypeTracker
                // The value 8 survives only when a network is connected but its connection type
                // matches none of the cases below, for example a connected TYPE_BLUETOOTH network.
                var networkType = 8

                val connectivityManager =
                    context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
                if (connectivityManager == null) {
                    // A missing ConnectivityManager reports 0, the same code as the
                    // SecurityException path.
                    networkType = 0
                } else {
                    try {
                        val networkInfo = connectivityManager.activeNetworkInfo
                        // An active network that is not connected and no active network at all
                        // both end in the else branch with 1.
                        if (networkInfo != null && networkInfo.isConnected) {
                            when (networkInfo.type) {
                                ConnectivityManager.TYPE_WIFI -> {
                                    networkType = 2
                                }
                                ConnectivityManager.TYPE_WIMAX -> {
                                    networkType = 5
                                }
                                ConnectivityManager.TYPE_ETHERNET -> {
                                    networkType = 7
                                }
                                ConnectivityManager.TYPE_MOBILE,
                                ConnectivityManager.TYPE_MOBILE_DUN,
                                ConnectivityManager.TYPE_MOBILE_HIPRI -> {
                                    // Mobile connections are refined by radio subtype. LTE gives
                                    // 5, the same code as TYPE_WIMAX, so both can take the
                                    // telephony-callback step below on S and later.
                                    networkType = when (networkInfo.subtype) {
                                        TelephonyManager.NETWORK_TYPE_GPRS,
                                        TelephonyManager.NETWORK_TYPE_EDGE -> 3
                                        TelephonyManager.NETWORK_TYPE_UMTS,
                                        TelephonyManager.NETWORK_TYPE_CDMA,
                                        TelephonyManager.NETWORK_TYPE_EVDO_0,
                                        TelephonyManager.NETWORK_TYPE_EVDO_A,
                                        TelephonyManager.NETWORK_TYPE_1xRTT,
                                        TelephonyManager.NETWORK_TYPE_HSDPA,
                                        TelephonyManager.NETWORK_TYPE_HSUPA,
                                        TelephonyManager.NETWORK_TYPE_HSPA,
                                        TelephonyManager.NETWORK_TYPE_IDEN,
                                        TelephonyManager.NETWORK_TYPE_EVDO_B,
                                        TelephonyManager.NETWORK_TYPE_EHRPD,
                                        TelephonyManager.NETWORK_TYPE_HSPAP,
                                        TelephonyManager.NETWORK_TYPE_TD_SCDMA -> 4
                                        TelephonyManager.NETWORK_TYPE_LTE -> 5
                                        // IWLAN reports 2, the same code as TYPE_WIFI.
                                        TelephonyManager.NETWORK_TYPE_IWLAN -> 2
                                        TelephonyManager.NETWORK_TYPE_NR -> {
                                            // An NR subtype gives 9 only from Q upward. Below Q it
                                            // reports 0.
                                            if (PlatformInfo.sdkInt >= Build.VERSION_CODES.Q) {
                                                9
                                            } else {
                                                0
                                            }
                                        }
                                        else -> 6
                                    }
                                }
                            }
                        } else {
                            networkType = 1
                        }
                    } catch (e: SecurityException) {
                        // No permission to query the network state.
                        networkType = 0
                    }
                }

                // On 31+, let a telephony callback refine a network type of 5.
                if (PlatformInfo.sdkInt >= Build.VERSION_CODES.S
                    && networkType == 5
                ) {
                    // On success nothing is reported here. Only the callback built around tracker can
                    // update the type, so a 5 on S and later reaches the tracker directly only
                    // when registration throws.
                    try {
                        // A null service fails this non-null cast with a RuntimeException
                        // subclass, so it also lands in the catch branch and reports 5 directly.
                        val manager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                        val callback = NetworkTypeCallback(tracker)
                        // Passing context.mainExecutor means any callback invocation runs on the
                        // main thread.
                        manager.registerTelephonyCallback(context.mainExecutor, callback)
                        manager.unregisterTelephonyCallback(callback)
                    } catch (e: RuntimeException) {
                        NetworkTypeTracker.updateNetworkType(5, tracker)
                    }
                } else {
                    // Every code other than 5, and 5 itself below S, goes straight to the tracker.
                    NetworkTypeTracker.updateNetworkType(networkType, tracker)
                }
            }
            2 -> {
                ObjectChecks.verify(target)
                throw NullPointerException()
            }
            4 -> { (target as BroadcastHandler).handle() }
            5 -> {
                if ((intent.action == "android.media.VOLUME_CHANGED_ACTION") &&
                    (intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", -1) == AudioManager.STREAM_MUSIC) &&
                    (intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", -1) >= 0)
                ) {
                    ObjectChecks.verify(target)
                    throw NullPointerException()
                }
            }
            6 -> { (target as IntentHandler).handleIntent(intent) }
            7 -> {
                // The refresh is handed to ConnectivityWatcher.executor, so onReceive returns
                // without waiting for it.
                ConnectivityWatcher.executor.execute(RefreshTask(target as ConnectivityWatcher, 2))
            }
            8 -> {
                val screen = target as PlayerScreen
                // Only intents whose action equals the screen's playPauseAction toggle playback.
                // Any other action is ignored.
                if (screen.playPauseAction == intent.action) {
                    // usesIjkPlayer decides which holder is queried. Each branch flips between
                    // playing and paused, then reports the new state with showNotification set.
                    if (PlayerScreen.usesIjkPlayer()) {
                        val mediaPlayer = screen.ijkHolder().player
                        if (mediaPlayer.isPlaying) {
                            mediaPlayer.pause()
                            screen.updatePlayPauseState(isPause = true, showNotification = true)
                        } else {
                            mediaPlayer.start()
                            screen.updatePlayPauseState(isPause = false, showNotification = true)
                        }
                    } else {
                        val player = screen.exoHolder().playerView
                        // If the player view or its media engine is null, nothing toggles and no
                        // state update is sent.
                        player?.mediaEngine?.let { vlcPlayer ->
                            if (vlcPlayer.isPlaying()) {
                                vlcPlayer.pause()
                                screen.updatePlayPauseState(isPause = true, showNotification = true)
                            } else {
                                // Playback resumes through setPlayWhenReady(true) rather than a
                                // start call.
                                vlcPlayer.setPlayWhenReady(true)
                                screen.updatePlayPauseState(isPause = false, showNotification = true)
                            }
                        }
                    }
                }
            }
            9 -> {
                val helper = target as DownloadHelper
                // download receiver
                val downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)

                // The default -1 is returned when the extra is absent, so intents without a
                // download id do nothing.
                if (downloadId != -1L) {
                    // Only the download whose id was saved under downloadingItemId is handled.
                    // With no preferences object, the comparison uses 0.
                    val itemDownloadingId = AppPrefs.preferences?.getLong("downloadingItemId", 0) ?: 0L
                    if (itemDownloadingId == downloadId) {

                        val downloadManager =
                            context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                        val query = DownloadManager.Query().setFilterById(downloadId)

                        val cursor = downloadManager.query(query)

                        // An empty cursor means the manager has no row for this id, and that case
                        // is reported as cancelled.
                        if (cursor.moveToFirst()) {
                            val status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
                            if (status == DownloadManager.STATUS_SUCCESSFUL) {
                                // Download completed
                                ToastHelper.show(context, R.string.download_completed)

                                val localUri =
                                    cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))

                                val path = Uri.parse(localUri)?.path
                                // A download is recorded only when there is both a local path and
                                // a non-empty streamType. A successful download missing either
                                // still shows the completed toast but adds nothing.
                                if (!path.isNullOrEmpty() && helper.streamType?.isNotEmpty() == true) {
                                    helper.repository.addDownload(path = path, streamType = helper.streamType!!, title = helper.title)
                                }
                            } else {
                                // Download failed
                                ToastHelper.show(context, R.string.download_failed)
                            }
                        } else {
                            ToastHelper.show(context, R.string.download_cancelled)
                        }
                        // The cursor is closed once the status and the path have been read.
                        cursor.close()

                        // For a matched id, whatever the status, the progress flag is cleared and
                        // the receiver unregistered when helper holds one. One completion
                        // therefore ends the listening.
                        if (helper.receiver != null) {
                            AppPrefs.editor?.putBoolean("isDownloadingProgress", false)?.apply()
                            context.unregisterReceiver(helper.receiver)
                        }
                    }
                }
            }
            else -> {
                // The worker matches its own downloadId against the broadcast's, so completions of
                // other downloads show no toast. A missing extra yields -1.
                val downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
                if ((target as FileDownloadWorker).downloadId == downloadId) {
                    Toast.makeText(context, "Download Completed", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }


    companion object {
        /**
         * Kind 0 expects a PowerSaveNightMode target.
         */
        const val DEFAULT_KIND = 0
    }

    /**
     * These secondary constructors pair a target type with its kind so the two cannot be
     * mismatched. Only kinds 1 and 3 have one.
     */
    constructor(tracker: NetworkTypeTracker) : this(kind = 1, target = tracker)

    constructor(watcher: AudioCapsWatcher) : this(kind = 3, target = watcher)
}
