/*
 * Two settings dialogs whose only content is a spinner: EPG time shift from -2 to +2, and subtitle
 * font size from 12 to 30 in steps of 2. spinnerContent sets the title, the adapter, the stored
 * value's position and the listener, then makes the spinner the dialog's content.
 */
package settings

import android.app.Dialog
import android.content.Context
import android.widget.ArrayAdapter
import android.widget.Spinner
import androidx.appcompat.widget.f2_2
import com.devcoder.rhythmplayer.R
import prefs.AppPrefs

class EpgSettingsDialog(context: Context) : Dialog(context) {
    val timeShiftSpinner = spinnerContent(
        R.string.epg_time_shift, listOf("-2", "-1", "0", "+1", "+2"),
        AppPrefs.preferences?.getString("epg_time_shift", "0"), f2_2(3, this),
    )
}

class SubtitleSettingsDialog(context: Context) : Dialog(context) {
    val fontSizeSpinner = spinnerContent(
        R.string.subtitle_size, (12..30 step 2).map { "$it" },
        "${AppPrefs.preferences?.getInt("subtitleFontSize", 16)}", f2_2(4, this),
    )
}

private fun Dialog.spinnerContent(title: Int, items: List<String>, selected: String?, listener: f2_2) =
    Spinner(context).also {
        setTitle(title)
        it.adapter = ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, items)
        // The default values map to index 2 in both lists: "0" among the shifts, and "16" among
        // 12, 14, 16 and so on.
        it.setSelection(items.indexOf(selected))
        it.onItemSelectedListener = listener
        setContentView(it)
    }
