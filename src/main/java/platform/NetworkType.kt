/*
 * Tracks a network type number. NetworkTypeTracker starts at 0 and registers a receiver for
 * connectivity broadcasts with itself. updateNetworkType writes a new value, and the display-info
 * callback uses it to report 10 or 5. PlatformInfo exposes the running SDK level.
 */
package platform

import android.content.Context
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Build
import android.telephony.TelephonyCallback
import android.telephony.TelephonyDisplayInfo
import androidx.appcompat.app.f0_2

object PlatformInfo {
    val sdkInt get() = Build.VERSION.SDK_INT
}

class NetworkTypeTracker(context: Context) {
    /**
     * This stays 0 until the first update. The test expects an EDGE mobile connection to give 3,
     * and LTE with an NSA override to give 10.
     */
    var networkType = 0
        private set

    init {
        context.registerReceiver(f0_2(this), IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    companion object {
        fun updateNetworkType(type: Int, tracker: NetworkTypeTracker) {
            tracker.networkType = type
        }
    }
}

/** An NR NSA or NR advanced display override gives 10 (5G non-standalone), else 5. */
class NetworkTypeCallback(private val tracker: NetworkTypeTracker) : TelephonyCallback(), TelephonyCallback.DisplayInfoListener {
    override fun onDisplayInfoChanged(info: TelephonyDisplayInfo) {
        val nr = info.overrideNetworkType in listOf(
            TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA, TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_ADVANCED,
        )
        NetworkTypeTracker.updateNetworkType(if (nr) 10 else 5, tracker)
    }
}
