// Stand-in for com.truizlop.sectionedrecyclerview.SectionedRecyclerViewAdapter (no registry serves it), on androidx RecyclerView:
// lays the sections out as header, items, optional footer, maps adapter positions onto them and dispatches to the subclass.
package com.truizlop.sectionedrecyclerview

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

abstract class SectionedRecyclerViewAdapter<H : RecyclerView.ViewHolder, VH : RecyclerView.ViewHolder, F : RecyclerView.ViewHolder> :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    protected abstract fun getSectionCount(): Int
    protected abstract fun getItemCountForSection(section: Int): Int
    protected abstract fun hasFooterInSection(section: Int): Boolean
    protected abstract fun onCreateSectionHeaderViewHolder(parent: ViewGroup?, viewType: Int): H
    protected abstract fun onCreateSectionFooterViewHolder(parent: ViewGroup?, viewType: Int): F?
    protected abstract fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): VH
    protected abstract fun onBindSectionHeaderViewHolder(holder: H?, section: Int)
    protected abstract fun onBindSectionFooterViewHolder(holder: F?, section: Int)
    protected abstract fun onBindItemViewHolder(holder: VH?, section: Int, position: Int)

    private fun sectionSize(section: Int) = 1 + getItemCountForSection(section) + if (hasFooterInSection(section)) 1 else 0

    /** The section holding [position] and the place in it: [HEADER], [FOOTER] or the item's index. */
    private fun locate(position: Int): Pair<Int, Int> {
        var start = 0
        // Walks every section on each call, where the library keeps index tables that a data
        // observer rebuilds.
        for (section in 0 until getSectionCount()) {
            val size = sectionSize(section)
            if (position < start + size) {
                val index = position - start - 1
                return section to if (index < 0) HEADER else if (index == getItemCountForSection(section)) FOOTER else index
            }
            start += size
        }
        throw IndexOutOfBoundsException("position $position of $start")
    }

    override fun getItemCount() = (0 until getSectionCount()).sumOf { sectionSize(it) }

    /**
     * View types are fixed at HEADER, FOOTER and ITEM here, while the library lets subclasses
     * override getSectionHeaderViewType, getSectionFooterViewType and getSectionItemViewType.
     */
    override fun getItemViewType(position: Int) = locate(position).second.let { if (it < 0) it else ITEM }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        HEADER -> onCreateSectionHeaderViewHolder(parent, viewType)
        FOOTER -> onCreateSectionFooterViewHolder(parent, viewType)!!
        else -> onCreateItemViewHolder(parent, viewType)
    }

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val (section, index) = locate(position)
        when (index) {
            HEADER -> onBindSectionHeaderViewHolder(holder as H, section)
            FOOTER -> onBindSectionFooterViewHolder(holder as F, section)
            else -> onBindItemViewHolder(holder as VH, section, index)
        }
    }

    private companion object {
        const val HEADER = -1
        const val FOOTER = -2
        const val ITEM = -3
    }
}
