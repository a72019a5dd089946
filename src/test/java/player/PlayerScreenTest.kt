/*
 * Robolectric tests that drive PlayerScreen end to end through its views, broadcasts and shadowed
 * system services. Each test launches the screen with a titled http address. The helpers send a
 * broadcast or click, then idle the main looper so that receivers and listeners run before the
 * assertions. complete() can set a download's shadow status, broadcasts the download's completion,
 * and returns the latest toast text.
 */
package player

import android.app.*
import android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE
import android.content.Intent
import android.database.DatabaseUtils
import android.media.AudioManager
import android.net.*
import android.os.*
import android.telephony.*
import android.view.*
import android.widget.Spinner
import androidx.appcompat.widget.*
import com.bumptech.glide.manager.ConnectivityWatcher
import com.devcoder.rhythmplayer.R
import download.DownloadRepository
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import org.robolectric.shadows.ShadowToast.getTextOfLatestToast
import prefs.AppPrefs
import settings.*
import java.util.concurrent.CompletableFuture

@RunWith(RobolectricTestRunner::class)
class PlayerScreenTest {
    private val address = "http://localhost/first.mp4"
    private val launch = Intent(Intent.ACTION_VIEW, Uri.parse(address)).putExtra(Intent.EXTRA_TITLE, "Show")
    /**
     * This is declared before prefs because setup() runs onCreate, which fills
     * AppPrefs.preferences.
     */
    private val screen = Robolectric.buildActivity(PlayerScreen::class.java, launch).setup().get()
    private val app = shadowOf(RuntimeEnvironment.getApplication())
    private val prefs = AppPrefs.preferences!!
    private val downloads = screen.getSystemService(DownloadManager::class.java)!!
    private val down = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun send(intent: Intent) = screen.sendBroadcast(intent).also { idle() }

    private fun click(id: Int) = screen.requireViewById<View>(id).performClick().also { idle() }

    /**
     * The menu popup's content is the DropDownListView that show() built.
     */
    private fun menu() = click(R.id.menu).let { app.latestPopupWindow.contentView as DropDownListView }

    private fun openMenu(position: Int) = menu().performItemClick(null, position, 0).also { idle() }

    private fun choose(spinner: Spinner, position: Int) = spinner.setSelection(position).also { idle() }

    private fun video() = shadowOf(screen.playerView)

    private fun network(type: Int, subtype: Int = 0, state: NetworkInfo.State = NetworkInfo.State.CONNECTED) {
        val info = ShadowNetworkInfo.newInstance(null, type, subtype, true, state)
        shadowOf(screen.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(info)
        send(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    private fun downloadingId() = prefs.getLong("downloadingItemId", -1)

    private fun complete(id: Long, status: Int? = null): String? {
        status?.let { shadowOf(shadowOf(downloads).getRequest(id)).status = it }
        send(Intent(ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
        return getTextOfLatestToast()
    }

    /**
     * group_concat gives null for an empty table. Each row is joined as path, stream type and
     * title.
     */
    private fun downloadRows() = DatabaseUtils.stringForQuery(
        DownloadRepository(screen).readableDatabase, "SELECT group_concat(path || ' ' || stream_type || ' ' || title) FROM downloads", null,
    )

    @Test
    fun playsTheLaunchAddressTogglesItAndPausesWhenAudioBecomesNoisy() {
        assertEquals(address, video().videoURIString)
        click(R.id.play_pause)
        // The button sends play/pause, and the view is expected to be paused with a notification
        // that offers play.
        assertEquals(ShadowVideoView.PAUSE, video().currentVideoState)
        val notification = shadowOf(screen.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals(android.R.drawable.ic_media_play, notification.smallIcon.resId)
        notification.contentIntent.send()
        idle()
        assertEquals(ShadowVideoView.START, video().currentVideoState)
        send(Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY))
        assertEquals(ShadowVideoView.PAUSE, video().currentVideoState)
    }

    @Test
    fun aSubmittedAddressPlaysAndComesBackAsASuggestion() {
        val box = screen.requireViewById<SearchView>(R.id.address)
        for (query in listOf("http://localhost/a", "http://localhost/b")) {
            box.setText(query)
            // Each submission is added to the history, so a and then b become the two suggestions.
            box.onEditorAction(0)
        }
        idle()
        assertEquals("http://localhost/b", video().videoURIString)
        click(R.id.address)
        // The test expects the first suggestion, a, to be copied into the box.
        app.latestListPopupWindow.onKeyDown(down.keyCode, down)
        idle()
        assertEquals("http://localhost/a", box.text.toString())
    }

    @Test
    fun connectivityBroadcastsGroupTheNetworkType() {
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE)
        // An EDGE mobile connection is expected to read as type 3.
        assertEquals(3, screen.networkTracker.networkType)
        val nsa = ShadowTelephonyManager.createTelephonyDisplayInfo(TelephonyManager.NETWORK_TYPE_LTE, TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA)
        shadowOf(screen.getSystemService(TelephonyManager::class.java)).setTelephonyDisplayInfo(nsa)
        // With an NR NSA display override set, LTE is expected to read as 10.
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE)
        assertEquals(10, screen.networkTracker.networkType)
    }

    @Test
    fun goingOfflineIsReadOnTheBackgroundExecutor() {
        network(ConnectivityManager.TYPE_WIFI, state = NetworkInfo.State.DISCONNECTED)
        // An empty task on the single-thread executor waits for every task queued before it,
        // including the refresh.
        CompletableFuture.runAsync({}, ConnectivityWatcher.executor).get()
        assertFalse(screen.connectivity.isConnected)
    }

    @Test
    fun anHdmiPlugChangesTheAudioCaps() {
        val plug = Intent(AudioManager.ACTION_HDMI_AUDIO_PLUG).putExtra(AudioManager.EXTRA_AUDIO_PLUG_STATE, 1)
        // Plug state 1 makes fromIntent read the extras, and the missing encodings extra falls
        // back to 16-bit PCM.
        send(plug.putExtra(AudioManager.EXTRA_MAX_CHANNEL_COUNT, 8))
        assertEquals(8, screen.audioCaps.caps.maxChannelCount)
    }

    @Test
    fun powerSavingTurnsNightModeOn() {
        shadowOf(screen.getSystemService(PowerManager::class.java)).setIsPowerSaveMode(true)
        send(Intent(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED))
        assertEquals(UiModeManager.MODE_NIGHT_YES, shadowOf(screen.getSystemService(UiModeManager::class.java)).applicationNightMode)
    }

    @Test
    fun aCompletedSeriesDownloadIsRecordedOnce() {
        // Position 1 of the stream types is expected to be series.
        choose(screen.requireViewById(R.id.stream_type), 1)
        openMenu(2)
        // A completion for another id must neither toast nor record anything.
        assertNull(complete(downloadingId() + 1))
        assertEquals("Download completed", complete(downloadingId(), DownloadManager.STATUS_SUCCESSFUL))
        // Expects a single row holding the external-files path, the chosen type and the launch
        // title.
        assertEquals("${screen.getExternalFilesDir(null)}/first.mp4 series Show", downloadRows())
        assertFalse(prefs.getBoolean("isDownloadingProgress", true))
        // The receiver is expected to unregister itself after its own download completes.
        assertFalse(app.hasReceiverForIntent(Intent(ACTION_DOWNLOAD_COMPLETE)))
    }

    @Test
    fun failedAndRemovedDownloadsAreReportedAndNotRecorded() {
        openMenu(2)
        assertEquals("Download failed", complete(downloadingId(), DownloadManager.STATUS_FAILED))
        openMenu(2)
        // Removing the request before the broadcast is expected to be reported as a cancel.
        downloads.remove(downloadingId())
        assertEquals("Download cancelled", complete(downloadingId()))
        assertNull(downloadRows())
    }

    @Test
    fun savingAFileToastsWhenItsOwnDownloadCompletes() {
        openMenu(3)
        // The test treats id 0 as this worker's download and id 1 as another one. The toast text
        // differs in case from DownloadHelper's.
        assertNull(complete(1))
        assertEquals("Download Completed", complete(0))
    }

    @Test
    fun settingsChosenFromTheMenuAreStored() {
        openMenu(0)
        // Position 3 of the time shifts is +1, and a new dialog must read it back from
        // preferences.
        choose((ShadowDialog.getLatestDialog() as EpgSettingsDialog).timeShiftSpinner, 3)
        assertEquals("+1", EpgSettingsDialog(screen).timeShiftSpinner.selectedItem)

        val list = menu()
        // Key navigation is expected to reveal the selection, and clicking the selected row is
        // expected to open the subtitle dialog.
        list.onKeyDown(down.keyCode, down)
        idle()
        assertFalse(list.isListSelectionHidden)
        list.performItemClick(null, list.selectedItemPosition, 0)
        // Position 4 of 12, 14, 16, 18, 20 is 20, which must be stored under subtitleFontSize.
        choose((ShadowDialog.getLatestDialog() as SubtitleSettingsDialog).fontSizeSpinner, 4)
        assertEquals(20, prefs.getInt("subtitleFontSize", 0))
    }
}
