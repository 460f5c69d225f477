/*
 * Shows downloaded items as an expandable two-level list: parent rows for groups, and child rows
 * for the items inside the open group. getItemViewType returns the layout resource itself, so
 * onCreateViewHolder inflates it directly and the holder switches on it when binding. The first
 * click on a group stores a serialized snapshot of the list in originalItems. Each expand or
 * collapse then rebuilds mValues from that snapshot, keeps only parent rows, and inserts the
 * children fetched from Download after the chosen parent. Deletions go through Download, refresh
 * the snapshot where a parent row disappears, and rebind the whole list.
 */
package com.ixdalio.rx.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixdalio.qx.download.Download;
import com.ixdalio.qx.download.entity.DownloadItem;
import com.ixdalio.rx.R;
import com.ixdalio.rx.fragment.DownloadFragment;
import com.longsichao.app.rx.base.image.BaseImage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * {@link RecyclerView.Adapter} that can display a {@link DownloadItem} and makes a call to the
 * specified {@link DownloadFragment.OnListFragmentInteractionListener}.
 */
    public class RxCourseDownloadedRecyclerViewAdapter extends RecyclerView.Adapter<RxCourseDownloadedRecyclerViewAdapter.ViewHolder> {
    /**
     * Layout ids double as view type values; they only need to differ from each other.
     */
    private static final int VIEW_TYPE_PARENT = R.layout.fragment_rxcoursedownloaded_item;
    private static final int VIEW_TYPE_ITEM = R.layout.fragment_rxcoursedownloaded_child_item;
    private List<DownloadItem> mValues;
    private List<DownloadItem> originalItems;
    private final DownloadFragment.OnListFragmentInteractionListener mListener;
    private boolean edit = false;

    public RxCourseDownloadedRecyclerViewAdapter(List<DownloadItem> items, DownloadFragment.OnListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
    }

    /**
     * Copies through Java serialization so that the result and its elements share nothing with
     * src, which lets setChildItems change expanded and parent flags without touching the
     * snapshot. The list and every element must be Serializable, or writeObject throws an
     * IOException. The cast back to List<T> is unchecked.
     */
    public static <T> List<T> deepCopy(List<T> src) throws IOException, ClassNotFoundException {
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(byteOut);
        out.writeObject(src);
        ByteArrayInputStream byteIn = new ByteArrayInputStream(byteOut.toByteArray());
        ObjectInputStream in = new ObjectInputStream(byteIn);
        List<T> dest = (List<T>) in.readObject();
        return dest;
    }

    public void edit() {
        if (mListener != null) {
            edit = mListener.editStatus();
        }
        notifyDataSetChanged();
    }

    /**
     * Only one group is open after each call: every rebuilt parent starts collapsed, and at most
     * the first parent whose group title and type match gets its children. For example, with
     * parents [A, B] and isExpanded true for B, the list becomes [A, B, b1, b2]; with isExpanded
     * false it becomes [A, B].
     */
    public void setChildItems(boolean isExpanded, String title, String type) {
        // Clears the list object current at this point before mValues is pointed at the new copy;
        // on the first call that is the list passed to the constructor.
        mValues.clear();
        try {
            // originalItems must already be set; the parent click listener fills it before calling
            // here.
            mValues = deepCopy(originalItems);
            Iterator<DownloadItem> iterator = mValues.iterator();
            while (iterator.hasNext()) {
                DownloadItem downloadItem = iterator.next();
                downloadItem.setExpanded(false);
                if (!downloadItem.isParent()) {
                    iterator.remove();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        if (isExpanded) {
            // Children come back from Download for this group and type and are marked non-parent,
            // so getItemViewType gives them the child layout.
            List<DownloadItem> childItems = Download.getDownloadItemsByGroupAndType(title, type, 3);
            for (DownloadItem downloadItem : childItems) {
                downloadItem.setParent(false);
            }
            for (int i = 0; i < mValues.size(); i++) {
                DownloadItem downloadItem = mValues.get(i);
                // Objects.equals also matches two null types.
                if (downloadItem.getGroup_title() != null && downloadItem.getGroup_title().equals(title) && Objects.equals(downloadItem.getType(), type)) {
                    downloadItem.setExpanded(isExpanded);
                    // Inserting after index i and then breaking at once keeps the loop from
                    // walking over the rows it just added.
                    mValues.addAll(i + 1, childItems);
                    break;
                }
            }
        }


        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(viewType, parent, false);
        // The edit flag is refreshed only when a holder is created or edit() is called.
        if (mListener != null) {
            edit = mListener.editStatus();
        }
        return new ViewHolder(view, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        return mValues.get(position).isParent() ? VIEW_TYPE_PARENT : VIEW_TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mItem = mValues.get(position);
        switch (holder.viewType) {
            case VIEW_TYPE_PARENT:
                holder.downloadedCountTv.setVisibility(View.VISIBLE);
                holder.downloadedRightIv.setVisibility(View.VISIBLE);
                holder.downloadedTitleTv.setText(holder.mItem.getGroup_title());
                BaseImage.showImage(holder.mItem.getImg(), holder.downloadedIv);
                holder.downloadedCountTv.setText(holder.mItem.getGroup_count() + "课件");
                holder.downloadedRightIv.setImageResource(holder.mItem.isExpanded() ? R.drawable.btn_arrowup_g : R.drawable.btn_arrowdown_g);
                holder.mView.setOnClickListener(view -> {
                    // A group count of zero makes the parent row act as a single item: a click
                    // opens it through the listener instead of expanding.
                    if (holder.mItem.getGroup_count() == 0) {
                        if (null != mListener) {
                            mListener.onListFragmentInteraction(holder.mItem);
                        }
                    } else {
                        // The snapshot is taken once, from the list as it stands before the first
                        // expansion, so later rebuilds start from that state.
                        if (originalItems == null) {
                            try {
                                originalItems = deepCopy(mValues);
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (ClassNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                        // The toggled flag on the current row decides whether setChildItems
                        // expands or collapses; the arrow is updated here before the full rebind.
                        holder.mItem.setExpanded(!holder.mItem.isExpanded());
                        holder.downloadedRightIv.setImageResource(holder.mItem.isExpanded() ? R.drawable.btn_arrowup_g : R.drawable.btn_arrowdown_g);
                        setChildItems(holder.mItem.isExpanded(), holder.mItem.getGroup_title(), holder.mItem.getType());
                    }
                });
                // Hidden first so that a recycled parent row never keeps a delete button left over
                // from a single-item row.
                holder.downloadedDeleteIb.setVisibility(View.GONE);
                if (holder.mItem.getGroup_count() == 0) {
                    holder.downloadedTitleTv.setText(holder.mItem.getTitle());
                    holder.downloadedCountTv.setText("1课件");
                    holder.downloadedRightIv.setVisibility(View.GONE);
                    holder.downloadedDeleteIb.setVisibility(edit ? View.VISIBLE : View.GONE);
                    // After a single-item row is deleted, the snapshot is retaken so the row does
                    // not come back when a group is next expanded.
                    holder.downloadedDeleteIb.setOnClickListener(v -> {
                        Download.delete(holder.mItem);
                        mValues.remove(holder.mItem);
                        try {
                            originalItems = deepCopy(mValues);
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                        notifyDataSetChanged();
                    });
                }
                break;
            case VIEW_TYPE_ITEM:
                holder.downloadedChildTv.setText(holder.mItem.getTitle());
                //点击播放此课件，
                holder.mView.setOnClickListener(v -> {
                    if (null != mListener) {
                        mListener.onListFragmentInteraction(holder.mItem);
                    }
                });
                holder.downloadedChildDeleteButton.setVisibility(edit ? View.VISIBLE : View.GONE);
                holder.downloadedChildDeleteButton.setOnClickListener((View v) -> {
                    Download.delete(holder.mItem);
                    // A child always follows its parent or a sibling, so position minus one is
                    // valid. The parent goes with the child only when the child is alone in its
                    // group: in [A, a1, B], deleting a1 also removes A, while in [A, a1, a2] only
                    // a1 goes.
                    DownloadItem previousItem = mValues.get(holder.getAdapterPosition() - 1);
                    DownloadItem nextItem = (holder.getAdapterPosition() + 1 < mValues.size()) ? mValues.get(holder.getAdapterPosition() + 1) : null;
                    if (previousItem.isParent() && (nextItem == null || nextItem.isParent())) {
                        mValues.remove(previousItem);
                        try {
                            // The snapshot is retaken before the child itself is removed, but
                            // setChildItems drops child rows from it anyway.
                            originalItems = deepCopy(mValues);
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                    mValues.remove(holder.mItem);
                    notifyDataSetChanged();
                });
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Only the views of the layout that matches viewType are looked up; the others stay null, and
     * binding reads them under the same switch.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final int viewType;
        public final View mView;
        public DownloadItem mItem;
        public ImageButton downloadedDeleteIb = null;
        public TextView downloadedTitleTv = null;
        public TextView downloadedCountTv = null;
        public ImageView downloadedRightIv = null;
        public ImageView downloadedIv = null;
        public TextView downloadedChildTv = null;
        public ImageButton downloadedChildDeleteButton = null;

        public ViewHolder(View view, int viewType) {
            super(view);
            mView = view;
            this.viewType = viewType;
            switch (viewType) {
                case VIEW_TYPE_PARENT:
                    downloadedDeleteIb = view.findViewById(R.id.downloaded_delete_ib);
                    downloadedTitleTv = view.findViewById(R.id.downloaded_title_tv);
                    downloadedCountTv = view.findViewById(R.id.downloaded_count_tv);
                    downloadedRightIv = view.findViewById(R.id.downloaded_right_iv);
                    downloadedIv = view.findViewById(R.id.downloaded_iv);
                    break;
                case VIEW_TYPE_ITEM:
                    downloadedChildTv = view.findViewById(R.id.downloaded_child_tv);
                    downloadedChildDeleteButton = view.findViewById(R.id.downloaded_child_delete_ib);
                    break;
            }
        }

    }
}
