/*
 * Routes spinner and list selection events to one of several targets, chosen by the integer kind,
 * and casts target to the type each branch needs. Kinds 3 and 4 turn the first visible child's
 * text white and save the spinner's current item to preferences. The default branch turns a
 * position into a stream type string, and onNothingSelected does nothing.
 */
package androidx.appcompat.widget

import android.graphics.Color
import android.view.View
import android.widget.AdapterView
import android.widget.TextView
import com.bumptech.glide.Numbers
import prefs.AppPrefs
import selection.StreamTypeHolder
import settings.EpgSettingsDialog
import settings.SubtitleSettingsDialog

class f2_2(
    val kind: Int,
    val target: Any,
) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        when (kind) {
            // An invalid position leaves the list selection state untouched.
            0 -> (target as ListPopupWindow).run { if (position != AdapterView.INVALID_POSITION) mDropDownList?.setListSelectionHidden(false) }
            1 -> { (target as SearchView).selectSuggestion(position) }
            // A failed recolor, from no child or a child that is not a TextView, is caught and
            // printed, and the preference is still written.
            3 -> {
                try {
                    (parent?.getChildAt(0) as TextView).setTextColor(Color.WHITE)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                val time = (target as EpgSettingsDialog).timeShiftSpinner.selectedItem.toString()
                AppPrefs.editor?.putString("epg_time_shift", time)?.apply()
            }
            4 -> {
                try {
                    (parent?.getChildAt(0) as TextView).setTextColor(Color.WHITE)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                val size = Numbers.parseInt((target as SubtitleSettingsDialog).fontSizeSpinner.selectedItem.toString())
                AppPrefs.editor?.putInt("subtitleFontSize", size)?.apply()
            }
            else -> (target as StreamTypeHolder).type =
                when (position) {
                // Any position past 2 falls back to movie, the same as position 0.
                0 -> "movie"
                1 -> "series"
                2 -> "live"
                else -> "movie"
            }
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) = Unit
}
