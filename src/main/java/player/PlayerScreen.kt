/*
 * The player activity plays an address on one of two engines, chosen by the useIjkPlayer
 * preference, and controls playback through broadcasts limited to this package. onCreate
 * initialises AppPrefs, then builds the views, the watchers and the receivers, and finally plays
 * the launch intent. handleIntent tears down both engines before starting the chosen one. The
 * overflow menu opens settings, the two download paths, or the engine switch.
 */
package player

import android.app.Activity
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import androidx.appcompat.app.PowerSaveNightMode
import androidx.appcompat.app.f0_2
import androidx.appcompat.widget.ListPopupWindow
import androidx.appcompat.widget.SearchView
import audio.AudioCapsWatcher
import com.bumptech.glide.manager.ConnectivityWatcher
import com.devcoder.devplayer.utils.workmanager.FileDownloadWorker
import com.devcoder.rhythmplayer.R
import download.DownloadHelper
import download.DownloadRepository
import events.BroadcastHandler
import platform.NetworkTypeTracker
import prefs.AppPrefs
import receivers.IntentHandler
import selection.StreamTypeHolder
import settings.EpgSettingsDialog
import settings.SubtitleSettingsDialog

class PlayerScreen : Activity(), IntentHandler {
    lateinit var networkTracker: NetworkTypeTracker
    lateinit var audioCaps: AudioCapsWatcher
    lateinit var connectivity: ConnectivityWatcher
    lateinit var playerView: PlayerView

    /** The ijk engine's player; android.media.MediaPlayer stands in for it. */
    var player = MediaPlayer()
    private lateinit var playPauseButton: Button
    private lateinit var streamTypes: StreamTypeHolder
    private var playIntent: Intent? = null
    val playPauseAction get() = "$packageName.PLAY_PAUSE"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must come first, because AppPrefs fields stay null until init and usesIjkPlayer and
        // the download code read them.
        AppPrefs.init(applicationContext)
        setContentView(R.layout.activity_player)
        playerView = requireViewById(R.id.player_view)
        playPauseButton = requireViewById(R.id.play_pause)
        streamTypes = StreamTypeHolder(requireViewById(R.id.stream_type))
        // A submitted address goes out as a PLAY broadcast that carries the address as its data.
        requireViewById<SearchView>(R.id.address).onQuerySubmit = { send("$packageName.PLAY", Uri.parse(it)) }
        playPauseButton.setOnClickListener { send(playPauseAction) }
        requireViewById<View>(R.id.menu).setOnClickListener(::showMenu)

        // These are built on the application context, so they outlive this activity. The three
        // receivers below are registered on the activity itself.
        networkTracker = NetworkTypeTracker(applicationContext)
        audioCaps = AudioCapsWatcher(applicationContext)
        connectivity = ConnectivityWatcher(applicationContext)
        PowerSaveNightMode(applicationContext)
        register(f0_2(8, this), playPauseAction)
        // The play action carries its address as data, so its filter lists the address schemes.
        register(f0_2(6, this), "$packageName.PLAY", "http", "https", "rtsp", "file")
        // The play/pause broadcast is sent only while something is playing. The ijk engine is
        // asked through its MediaPlayer and the other through the view's engine, where a null
        // engine counts as stopped.
        register(f0_2(4, BroadcastHandler {
            if (if (usesIjkPlayer()) player.isPlaying else playerView.mediaEngine?.isPlaying() == true) send(playPauseAction)
        }), AudioManager.ACTION_AUDIO_BECOMING_NOISY)
        handleIntent(intent)
    }

    private fun register(receiver: f0_2, action: String, vararg schemes: String) {
        // RECEIVER_NOT_EXPORTED keeps other apps' broadcasts out. With no schemes, the filter
        // matches only intents that carry no data.
        registerReceiver(receiver, IntentFilter(action).apply { schemes.forEach(::addDataScheme) }, RECEIVER_NOT_EXPORTED)
    }

    /**
     * setPackage limits delivery to this app, so the receivers above, which are not exported,
     * still receive it.
     */
    private fun send(action: String, data: Uri? = null) = sendBroadcast(Intent(action, data).setPackage(packageName))

    fun ijkHolder() = this

    fun exoHolder() = this

    override fun handleIntent(intent: Intent) {
        val uri = intent.data ?: return
        playIntent = intent
        // Both engines are torn down on every call, whichever one was active, before the chosen
        // one is built.
        player.release()
        playerView.stopPlayback()
        playerView.mediaEngine = null
        // The ijk branch starts only after the asynchronous prepare completes. The other branch
        // hands the URI to the view and starts it through a new MediaEngine.
        if (usesIjkPlayer()) {
            player = MediaPlayer().apply {
                setDataSource(this@PlayerScreen, uri)
                setDisplay(playerView.holder)
                setOnPreparedListener { it.start() }
                prepareAsync()
            }
        } else {
            playerView.setVideoURI(uri)
            playerView.mediaEngine = MediaEngine(playerView).apply { setPlayWhenReady(true) }
        }
        updatePlayPauseState(isPause = false, showNotification = false)
    }

    /**
     * isPause true means playback is paused, so the UI offers play. For example, isPause=true
     * gives R.string.play and ic_media_play.
     */
    fun updatePlayPauseState(isPause: Boolean, showNotification: Boolean) {
        val label = getString(if (isPause) R.string.play else R.string.pause)
        playPauseButton.text = label
        if (!showNotification) return
        val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        manager.createNotificationChannel(NotificationChannel("playback", label, NotificationManager.IMPORTANCE_LOW))
        // A tap on the notification sends the same broadcast as the button, so both paths toggle
        // in the same way.
        val toggle = PendingIntent.getBroadcast(this, 0, Intent(playPauseAction).setPackage(packageName), PendingIntent.FLAG_IMMUTABLE)
        val icon = if (isPause) android.R.drawable.ic_media_play else android.R.drawable.ic_media_pause
        manager.notify(1, Notification.Builder(this, "playback").setSmallIcon(icon).setContentIntent(toggle).build())
    }

    private fun showMenu(anchor: View) = ListPopupWindow(this).run {
        anchorView = anchor
        adapter = ArrayAdapter(this@PlayerScreen, android.R.layout.simple_list_item_1, resources.getStringArray(R.array.menu))
        onItemClickListener = android.widget.AdapterView.OnItemClickListener { _, _, position, _ -> openMenuEntry(position) }
        show()
    }

    private fun openMenuEntry(position: Int) {
        // This is null until an intent with data has been handled, and in that case both download
        // entries do nothing.
        val address = playIntent?.dataString
        when (position) {
            0 -> EpgSettingsDialog(this).show()
            1 -> SubtitleSettingsDialog(this).show()
            2 -> address?.let {
                val title = playIntent?.getStringExtra(Intent.EXTRA_TITLE)
                DownloadHelper(this, it, title, streamTypes.type, DownloadRepository(this)).download()
            }
            3 -> address?.let { FileDownloadWorker(this, it) }
            4 -> {
                // This flips the engine preference and then replays the current intent, so
                // handleIntent builds the other engine.
                AppPrefs.editor?.putBoolean("useIjkPlayer", !usesIjkPlayer())?.apply()
                playIntent?.let(::handleIntent)
            }
        }
    }

    companion object {
        /**
         * Returns false when AppPrefs is not initialised or the key is unset.
         */
        fun usesIjkPlayer() = AppPrefs.preferences?.getBoolean("useIjkPlayer", false) == true
    }
}
