/*
 * Inflates one row layout against its parent without attaching it and tags the row with this
 * holder, so a reused row can hand the holder back. Each view id is looked up once and cached, and
 * the setters return the holder so calls can be chained.
 */
package com.ixdalio.rx.utils

import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

/** Keeps the views of one list row, found once by id. */
class ViewHolder(parent: ViewGroup, layoutId: Int) {
    val convertView: View = LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
    private val views = SparseArray<View>()

    init {
        convertView.tag = this
    }

    private fun textView(viewId: Int): TextView {
        // A cache miss calls findViewById and stores the result. The cast to TextView fails for an
        // id that names another kind of view.
        return (views[viewId] ?: convertView.findViewById<View>(viewId).also { views.put(viewId, it) }) as TextView
    }

    fun setText(viewId: Int, text: CharSequence?): ViewHolder {
        textView(viewId).text = text
        return this
    }

    fun setTextColor(viewId: Int, color: Int): ViewHolder {
        textView(viewId).setTextColor(color)
        return this
    }
}
