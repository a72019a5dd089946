/*
 * Shows an adapter's items in a focusable drop-down popup under anchorView. Every call to show()
 * builds a new DropDownListView, wires its selection and click handling, keeps it in mDropDownList
 * and makes it the popup's content. A click dismisses the popup first and then passes the click to
 * onItemClickListener, if one is set.
 */
package androidx.appcompat.widget

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.AdapterView
import android.widget.ListAdapter
import android.widget.ListView
import android.widget.PopupWindow

class ListPopupWindow(private val context: Context) {
    var mDropDownList: DropDownListView? = null
    var anchorView: View? = null
    var adapter: ListAdapter? = null
    var onItemClickListener: AdapterView.OnItemClickListener? = null
    private val popup = PopupWindow(context)

    fun show() {
        val list = DropDownListView(context)
        list.adapter = adapter
        list.onItemSelectedListener = f2_2(0, this)
        list.setOnItemClickListener { parent, view, position, id ->
            popup.dismiss()
            onItemClickListener?.onItemClick(parent, view, position, id)
        }
        mDropDownList = list
        popup.contentView = list
        popup.isFocusable = true
        popup.showAsDropDown(anchorView)
    }
}

/** A popup's list that draws no selection highlight until setListSelectionHidden(false). */
class DropDownListView(context: Context) : ListView(context) {
    /**
     * Captures the ListView's default selector at construction so that showing the selection again
     * restores it.
     */
    private val highlight = selector
    var isListSelectionHidden = false
        private set

    init {
        setListSelectionHidden(true)
    }

    fun setListSelectionHidden(hide: Boolean) {
        isListSelectionHidden = hide
        // ColorDrawable(0) is fully transparent, so no highlight is drawn while the selection is
        // hidden.
        selector = if (hide) ColorDrawable(0) else highlight
    }
}
