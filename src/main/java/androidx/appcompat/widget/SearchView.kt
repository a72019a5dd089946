/*
 * A single-line address box. The editor action appends the current text to a history adapter and
 * passes it to onQuerySubmit. A click opens a platform ListPopupWindow, anchored to the box, that
 * lists this history.
 */
package androidx.appcompat.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ArrayAdapter
import android.widget.EditText

class SearchView(context: Context, attrs: AttributeSet?) : EditText(context, attrs) {
    private val history = ArrayAdapter<String>(context, android.R.layout.simple_list_item_1)
    private val suggestions = android.widget.ListPopupWindow(context)
    var onQuerySubmit: ((String) -> Unit)? = null

    init {
        isSingleLine = true
        setOnEditorActionListener { _, _, _ ->
            history.add(text.toString())
            onQuerySubmit?.invoke(text.toString())
            true
        }
        setOnClickListener { suggestions.show() }
        suggestions.anchorView = this
        suggestions.setAdapter(history)
        suggestions.setOnItemSelectedListener(f2_2(1, this))
    }

    /**
     * Positions follow submission order and duplicates are kept. An out-of-range position throws
     * from ArrayAdapter.getItem.
     */
    fun selectSuggestion(position: Int) = setText(history.getItem(position))
}
