/*
 * Supplies rows for a platform picker: one row per platform, followed by a final cancel row with
 * its own layout. Platform rows reuse a ViewHolder stored as the view's tag and show a check mark
 * on the entry whose id equals the current platform id. The cancel row is inflated without a
 * holder and is never rebound.
 */
package com.ixdalio.rx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdalio.rx.R;
import com.ixdalio.rx.network.user.UserModel;

import java.util.List;

/**
 * a utils for 创建选择平台的Adapter
 */
public class SelectPlatformAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<UserModel.PlatformIdsModel> platforms;

    private final int TYPE_1 = 0;
    private final int TYPE_2 = 1;
    private String cur_platform_id;

    /**
     * @param context         传递本页面的context信息
     * @param platforms       传递所要显示的平台数据
     * @param cur_platform_id 传递当前选择的platform_id
     */
    public SelectPlatformAdapter(Context context, List<UserModel.PlatformIdsModel> platforms, String cur_platform_id) {
        this.platforms = platforms;
        this.cur_platform_id = cur_platform_id;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // One extra row is added for the cancel entry, so an empty list still shows that row.
        return platforms.size() + 1;
    }


    @Override
    public Object getItem(int position) {
        // The trailing cancel row has no data behind it, so it yields null.
        return position < platforms.size() ? platforms.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types make the ListView hand back convertViews only of the same type, so a
        // reused platform row always carries its holder tag.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (position < platforms.size()) {
            return TYPE_1;
        } else {
            return TYPE_2;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        int type = getItemViewType(position);
        if (convertView == null) {
            switch (type) {
                case TYPE_1:
                    convertView = inflater.inflate(R.layout.select_platform_item, parent, false);
                    holder = new ViewHolder();
                    holder.item = convertView.findViewById(R.id.rl_item);
                    holder.platform_name = convertView.findViewById(R.id.platform_name);
                    holder.check = convertView.findViewById(R.id.checked);
                    holder.divider = convertView.findViewById(R.id.divider);
                    convertView.setTag(holder);
                    break;
                case TYPE_2:
                    convertView = inflater.inflate(R.layout.select_platform_cancel_item, parent, false);
                    break;
            }
        } else {
            switch (type) {
                case TYPE_1:
                    holder = (ViewHolder) convertView.getTag();
                    break;
            }
        }
        switch (type) {
            case TYPE_1:
                // equals is called on cur_platform_id, so it must not be null when a platform row
                // is bound.
                if (cur_platform_id.equals(platforms.get(position).getPlatformId())) {
                    holder.check.setVisibility(View.VISIBLE);
                } else {
                    holder.check.setVisibility(View.GONE);
                }

                // The first row gets the top rounded background, and the last platform row gets
                // the bottom one with its divider hidden. With a single platform, position 0 takes
                // the first branch, so that row keeps the top background and a visible divider.
                if (position == 0) {
                    holder.item.setBackgroundResource(R.drawable.dialog_bottom_item_corners_top_selector);
                    holder.divider.setVisibility(View.VISIBLE);
                } else if (position == platforms.size() - 1) {
                    holder.item.setBackgroundResource(R.drawable.dialog_bottom_item_corners_bottom_selector);
                    holder.divider.setVisibility(View.INVISIBLE);
                } else {
                    holder.item.setBackgroundResource(R.drawable.dialog_item_corners_selector);
                    holder.divider.setVisibility(View.VISIBLE);
                }
                holder.platform_name.setText(platforms.get(position).getPlatformName());
                break;
        }
        return convertView;
    }

    /**
     * Only platform rows use it; the cancel row needs no lookups.
     */
    private class ViewHolder {
        private ImageView check;
        private RelativeLayout item;
        private TextView platform_name;
        private View divider;
    }

}
