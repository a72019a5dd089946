/*
 * Makes the application night mode follow battery saver: the constructor registers a receiver for
 * power-save changes and hands it this instance, and update() maps isPowerSaveMode true to
 * MODE_NIGHT_YES and false to MODE_NIGHT_NO.
 */
package androidx.appcompat.app

import android.app.UiModeManager
import android.content.Context
import android.content.IntentFilter
import android.os.PowerManager

class PowerSaveNightMode(private val context: Context) {
    init {
        context.registerReceiver(f0_2(f0_2.DEFAULT_KIND, this), IntentFilter(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED))
    }

    fun update() {
        val saving = (context.getSystemService(Context.POWER_SERVICE) as PowerManager).isPowerSaveMode
        (context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager)
            .setApplicationNightMode(if (saving) UiModeManager.MODE_NIGHT_YES else UiModeManager.MODE_NIGHT_NO)
    }
}
