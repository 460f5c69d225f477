/*
 * Builds one RecyclerView from a snapshot of Download's items. Finished items are grouped into
 * parent rows for the downloaded adapter; the rest go to the in-progress adapter, which is
 * refreshed from Download.changes. The host must implement OnListFragmentInteractionListener, and
 * both adapters receive it.
 */
package com.ixdalio.rx.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixdalio.qx.download.Download
import com.ixdalio.qx.download.entity.DownloadItem
import com.ixdalio.rx.adapter.MyDownloadRecyclerViewAdapter
import com.ixdalio.rx.adapter.RxCourseDownloadedRecyclerViewAdapter

/**
 * The unfinished downloads, rebound as they progress, or with the "downloaded" argument the
 * finished ones: one parent row per group_title and type, whose group_count is 0 for an item alone.
 */
class DownloadFragment : Fragment() {
    private lateinit var listener: OnListFragmentInteractionListener
    private var adapter: RecyclerView.Adapter<*>? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException if the host doesn't implement the listener. Attach comes
        // before onCreateView, which hands the listener to the adapter.
        listener = context as OnListFragmentInteractionListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // A copy taken at creation: items added later appear only when the view is created again.
        val items = Download.getDownloadItems()
        adapter = if (requireArguments().getBoolean("downloaded")) {
            // The flags are set on deepCopy's result, not on the list from Download. For example,
            // three finished items with group_title "A" and the same type give one row with
            // group_count 3, and a lone item gives group_count 0.
            val rows = RxCourseDownloadedRecyclerViewAdapter.deepCopy(items.filter { it.status == 3 })
                .groupBy { it.group_title to it.type }.values.map { group ->
                    group[0].apply {
                        isParent = true
                        group_count = if (group.size > 1) group.size else 0
                    }
                }
            RxCourseDownloadedRecyclerViewAdapter(ArrayList(rows), listener)
        } else {
            // These rows are Download's own item objects, the same ones that changes delivers, so
            // indexOf can find them.
            val rows = ArrayList(items.filter { it.status != 3 })
            // Bound to viewLifecycleOwner, so updates stop when the view is destroyed. An item
            // that isn't in rows, such as one added after the snapshot, is skipped.
            MyDownloadRecyclerViewAdapter(rows, listener).also { a ->
                Download.changes.observe(viewLifecycleOwner) { item ->
                    rows.indexOf(item).takeIf { it >= 0 }?.let(a::notifyItemChanged)
                }
            }
        }
        return RecyclerView(inflater.context).also {
            it.layoutManager = LinearLayoutManager(inflater.context)
            it.adapter = adapter
        }
    }

    /** Shows or hides the delete buttons as the listener's editStatus() says. */
    fun edit() {
        (adapter as? MyDownloadRecyclerViewAdapter)?.edit()
        (adapter as? RxCourseDownloadedRecyclerViewAdapter)?.edit()
    }

    interface OnListFragmentInteractionListener {
        fun editStatus(): Boolean

        fun onListFragmentInteraction(item: DownloadItem)
    }

    companion object {
        /**
         * True chooses the finished list, false the unfinished one.
         */
        @JvmStatic
        fun newInstance(downloaded: Boolean) = DownloadFragment().apply { arguments = bundleOf("downloaded" to downloaded) }
    }
}
