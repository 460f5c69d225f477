/*
 * Base for ListView adapters over a fixed list and a single layout; subclasses fill a reused
 * ViewHolder in convert.
 */
package com.ixdalio.rx.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import com.ixdalio.rx.utils.ViewHolder

abstract class CommonAdapter<T>(private val datas: List<T>, private val layoutId: Int) : BaseAdapter() {

    override fun getCount(): Int = datas.size

    override fun getItem(position: Int): T = datas[position]

    /**
     * Ids are plain positions.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled view whose tag is a ViewHolder is reused; otherwise a new holder inflates
        // layoutId under parent.
        val holder = convertView?.tag as? ViewHolder ?: ViewHolder(parent, layoutId)
        convert(holder, getItem(position))
        return holder.convertView
    }

    abstract fun convert(holder: ViewHolder, item: T)
}
