/*
 * Fills a spinner with the stream_types array and sets its selection listener, with this holder.
 * type starts as "movie", and the test expects choosing position 1 to make it "series".
 */
package selection

import android.widget.ArrayAdapter
import android.widget.Spinner
import androidx.appcompat.widget.f2_2
import com.devcoder.rhythmplayer.R

class StreamTypeHolder(spinner: Spinner) {
    var type = "movie"

    init {
        val types = spinner.resources.getStringArray(R.array.stream_types)
        spinner.adapter = ArrayAdapter(spinner.context, android.R.layout.simple_spinner_dropdown_item, types)
        spinner.onItemSelectedListener = f2_2(2, this)
    }
}
