/*
 * Holds one preferences file and a single editor for it. Both stay null until init runs, and every
 * write through editor goes through that one editor.
 */
package prefs

import android.content.Context
import android.content.SharedPreferences

object AppPrefs {
    var preferences: SharedPreferences? = null
    var editor: SharedPreferences.Editor? = null

    fun init(context: Context) {
        preferences = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
        editor = preferences?.edit()
    }
}
