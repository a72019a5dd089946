/*
 * Describes what the audio output accepts, as a list of encodings and a maximum channel count read
 * from an HDMI audio plug broadcast. AudioCapsWatcher registers its receiver and seeds caps from
 * the intent that registerReceiver returns, which is the last sticky broadcast or null.
 * onCapsChanged replaces caps.
 */
package audio

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioFormat
import android.media.AudioManager
import androidx.appcompat.app.f0_2

class AudioCaps(val encodings: IntArray, val maxChannelCount: Int) {
    companion object {
        fun fromIntent(context: Context, intent: Intent?): AudioCaps {
            val pcm = intArrayOf(AudioFormat.ENCODING_PCM_16BIT)
            // A null intent, or any plug state other than 1, falls back to 16-bit PCM and two
            // channels. For example, state 0 gives ([PCM_16BIT], 2).
            if (intent?.getIntExtra(AudioManager.EXTRA_AUDIO_PLUG_STATE, 0) != 1) return AudioCaps(pcm, 2)
            return AudioCaps(
                intent.getIntArrayExtra(AudioManager.EXTRA_ENCODINGS) ?: pcm,
                intent.getIntExtra(AudioManager.EXTRA_MAX_CHANNEL_COUNT, 2),
            )
        }
    }
}

class AudioCapsWatcher(context: Context) {
    var caps = AudioCaps.fromIntent(context, context.registerReceiver(f0_2(this), IntentFilter(AudioManager.ACTION_HDMI_AUDIO_PLUG)))
        private set

    companion object {
        fun onCapsChanged(watcher: AudioCapsWatcher, caps: AudioCaps) {
            watcher.caps = caps
        }
    }
}
