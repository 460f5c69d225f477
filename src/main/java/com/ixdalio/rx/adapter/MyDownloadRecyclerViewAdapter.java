/*
 * Binds a list of download entries to rows that show a cover image, a title, megabyte progress and
 * a status button, and lets the user start, stop or delete each download. The edit flag is read
 * from the listener whenever a holder is created or edit() is called, and it only decides whether
 * each row's delete button is visible. The status read at bind time picks both the label and what
 * a button press does. Presses call Download directly or through the HttpUtil executor, and
 * deletions also remove the entry from the list passed to the constructor.
 */
package com.ixdalio.rx.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdalio.qx.download.Download;
import com.ixdalio.qx.download.entity.DownloadItem;
import com.ixdalio.rx.R;
import com.ixdalio.rx.fragment.DownloadFragment;
import com.ixdalio.rx.utils.HttpUtil;
import com.ixdalio.rx.utils.NetUtil;
import com.ixdalio.rx.utils.PreferenceUtils;
import com.longsichao.app.rx.base.image.BaseImage;

import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a {@link DownloadItem} and makes a call to the
 * specified {@link DownloadFragment.OnListFragmentInteractionListener}.
 */
public class MyDownloadRecyclerViewAdapter extends RecyclerView.Adapter<MyDownloadRecyclerViewAdapter.ViewHolder> {

    /**
     * Held by reference, so removals made by the delete button also change the caller's list.
     */
    private final List<DownloadItem> items;
    private final DownloadFragment.OnListFragmentInteractionListener mListener;
    private boolean edit = false;
    /**
     * Taken from the parent in onCreateViewHolder and used by onBindViewHolder for colours, toasts
     * and preferences, so it is only set once a holder has been created.
     */
    private Context context;

    public MyDownloadRecyclerViewAdapter(List<DownloadItem> items, DownloadFragment.OnListFragmentInteractionListener listener) {
        this.items = items;
        this.mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_download, parent, false);
        context = parent.getContext();
        if (mListener != null) {
            edit = mListener.editStatus();
        }
        return new ViewHolder(view);
    }

    /**
     * Re-reads the edit flag from the listener and rebinds every row so that delete buttons appear
     * or hide at once; without a listener only the rebind happens.
     */
    public void edit() {
        if (mListener != null) {
            edit = mListener.editStatus();
        }
        notifyDataSetChanged();
    }

    public boolean isEdit() {
        return this.edit;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.downloadItem = items.get(position);
        BaseImage.showImage(holder.downloadItem.getImg(), holder.mImageView);
        holder.mTitle.setText(holder.downloadItem.getTitle());
        // Sizes are divided by 1000 twice with integer division, so the text shows whole decimal
        // megabytes rounded down: 1,999,999 bytes shows as 1M.
        holder.mProgressTv.setText(holder.downloadItem.getDownload_size() / 1000 / 1000 + "M/" + holder.downloadItem.getTotal_size() / 1000 / 1000 + "M");
        // Above 1000 MB the bar switches to megabyte units, because byte counts that large could
        // exceed int range once intValue is taken. For example, 2,500,000,000 bytes gives a max of
        // 2500, while 500,000,000 bytes stays in bytes.
        if (holder.downloadItem.getTotal_size() / 1000 / 1000 > 1000) {
            holder.mBar.setMax(Long.valueOf(holder.downloadItem.getTotal_size() / 1000 / 1000).intValue());
            holder.mBar.setProgress(Long.valueOf(holder.downloadItem.getDownload_size() / 1000 / 1000).intValue());
        } else {
            holder.mBar.setMax(Long.valueOf(holder.downloadItem.getTotal_size()).intValue());
            holder.mBar.setProgress(Long.valueOf(holder.downloadItem.getDownload_size()).intValue());
        }

        // The colour is reset on every bind because a recycled row may still carry the red set for
        // status -1.
        holder.downloadTv.setTextColor(ContextCompat.getColor(context, R.color.color_999999));
        String statusText = "";
        int statusBgId = 0;
        // Any status other than 0, 3, 1, -1 or 2 leaves the label empty and keeps whatever button
        // background an earlier bind set.
        int status = holder.downloadItem.getStatus();
        if (status == 0) {
            statusBgId = R.drawable.undownload;
            statusText = "未开始";
        } else if (status == 3) {
            statusBgId = R.drawable.pausedown;
            statusText = "已下载";
        } else if (status == 1) {
            statusBgId = R.drawable.waitingdown;
            statusText = "已暂停";
        } else if (status == -1) {
            statusBgId = R.drawable.undownload;
            statusText = "下载失败";
            holder.downloadTv.setTextColor(Color.RED);
        } else if (status == 2) {
            statusText = "下载中";
            statusBgId = R.drawable.pausedown;
        }

        holder.downloadTv.setText(statusText);
        if (statusBgId != 0) {
            holder.downloadButton.setBackgroundResource(statusBgId);
        }
        // The listener captures status as it was when the row was bound. It changes the row's look
        // itself, but the next press still follows the bound status until the row is rebound.
        holder.downloadButton.setOnClickListener((View v) -> {
            if (status == 2) { //正在下载
                holder.downloadButton.setVisibility(View.VISIBLE);
                holder.downloadButton.setBackgroundResource(R.drawable.waitingdown);
                holder.downloadButton.setTag(1);
                holder.downloadTv.setText(R.string.chapter_list_wait_download);
                // Stops the running download and, unless this row is the last one, starts the
                // entry just below it straight away on the click thread.
                Download.stop();
                //自动下载其他课件
                if ((holder.getAdapterPosition()+ 1)< items.size()) {
                    Download.start(items.get(holder.getAdapterPosition() + 1));
                }
            } else if (status == 1) {
                PreferenceUtils preferenceUtils = new PreferenceUtils(context);
                // Network is checked before the Wi-Fi rule: with no connection the user gets one
                // toast, and a non-Wi-Fi connection is refused unless the stored preference allows
                // mobile downloads.
                if (!NetUtil.isNetworkAvalibleService(context)) {
                    Toast.makeText(context, R.string.label_no_network, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!NetUtil.isWifi(context) && !preferenceUtils.getCanUse3gDownload()) {
                    Toast.makeText(context, R.string.label_no_mobile_network_download, Toast.LENGTH_SHORT).show();
                    return;
                }
                holder.downloadButton.setVisibility(View.VISIBLE);
                holder.downloadButton.setTag(2);
                holder.downloadButton.setBackgroundResource(R.drawable.pausedown);
                holder.downloadTv.setText(R.string.chapter_list_downloading);
                // The start call is handed to the HttpUtil executor so the click returns at once;
                // the holder's current item is read there, and exceptions are only printed.
                HttpUtil.getThreadPoolExecutor().execute(() -> {
                    try {
                        if (holder.downloadItem != null) {
                            Download.start(holder.downloadItem);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            } else if (status == -1) { //课件下载失败
                PreferenceUtils preferenceUtils = new PreferenceUtils(context);
                if (!NetUtil.isNetworkAvalibleService(context)) {
                    Toast.makeText(context, R.string.label_no_network, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!NetUtil.isWifi(context) && !preferenceUtils.getCanUse3gDownload()) {
                    Toast.makeText(context, R.string.label_no_mobile_network_download, Toast.LENGTH_SHORT).show();
                    return;
                }
                holder.downloadButton.setVisibility(View.VISIBLE);
                holder.downloadButton.setTag(2);
                holder.downloadButton.setBackgroundResource(R.drawable.pausedown);
                holder.downloadTv.setText(R.string.chapter_list_downloading);
                // Unlike the status 1 branch, this one also resets the label colour from the
                // failure red.
                holder.downloadTv.setTextColor(ContextCompat.getColor(context, R.color.color_999999));
                HttpUtil.getThreadPoolExecutor().execute(() -> {
                    try {
                        if (holder.downloadItem != null) {
                            Download.start(holder.downloadItem);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }
        });
        holder.mView.setOnClickListener(v -> {
            if (null != mListener) {
                // Notify the active callbacks interface (the activity, if the
                // fragment is attached to one) that an item has been selected.
                mListener.onListFragmentInteraction(holder.downloadItem);
            }
        });

        // Visibility follows the edit flag last read from the listener.
        holder.mDeleteButton.setVisibility(edit ? View.VISIBLE : View.GONE);
        holder.mDeleteButton.setOnClickListener(v ->{
            // Deletes through Download, drops the same object from the shared list and rebinds
            // everything, since the positions after it shift.
            Download.delete(holder.downloadItem);
            items.remove(holder.downloadItem);
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up each view once per inflated row; downloadItem is replaced on each bind and read
     * later by the click listeners.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final ImageButton mDeleteButton;
        public final ImageView mImageView;
        public final TextView mTitle;
        public final ProgressBar mBar;
        public final TextView mProgressTv;
        public final Button downloadButton;
        public final TextView downloadTv;

        public DownloadItem downloadItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mDeleteButton = view.findViewById(R.id.download_delete_ib);
            mImageView = view.findViewById(R.id.download_iv);
            mTitle = view.findViewById(R.id.download_title_tv);
            mBar = view.findViewById(R.id.download_progress_pb);
            mProgressTv = view.findViewById(R.id.download_progress_tv);
            downloadButton = view.findViewById(R.id.download_button);
            downloadTv = view.findViewById(R.id.download_tv);
        }

    }
}
