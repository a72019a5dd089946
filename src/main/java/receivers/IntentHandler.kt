/*
 * A single method for handing an intent to its owner. PlayerScreen implements it to start
 * playback.
 */
package receivers

import android.content.Intent

interface IntentHandler {
    fun handleIntent(intent: Intent)
}
