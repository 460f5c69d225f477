/*
 * Builds a grid of tag cells, each a fifth of the usable screen width, and lets the user toggle
 * each cell. The chosen tags are kept in a list whose entries each end with "|".
 */
package com.ixdalio.rx.adapter;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ixdalio.rx.R;
import com.ixdalio.rx.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class TagsAdapter extends BaseAdapter {

    /**
     * Entries are stored as the tag text plus "|", so callers reading getSelect_tags get that
     * suffixed form.
     */
    private List<String> select_tags = new ArrayList<>();
    private Activity context;
    private List<String> list;
    public TagsAdapter (Activity context,List<String> list) {
        this.context = context;
        this.list = list;
    }
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is never reused, so each call builds a fresh view, shown selected when
        // select_tags holds its entry.
        TextView tag = new TextView(context);
        // 70 dp is taken off the screen width before it is split into five columns, and the height
        // is half the width. For a 1080 px screen where dip2px returns 210, each cell is 174 by 87
        // px.
        int width = (DisplayUtil.getScreenWidth(context) - DisplayUtil.dip2px(context, 70)) / 5;
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(width, width / 2);
        tag.setLayoutParams(layoutParams);
        tag.setGravity(Gravity.CENTER);
        final String content = list.get(position);
        tag.setText(content);
        boolean selected = select_tags.contains(content + "|");
        tag.setBackgroundResource(selected ? R.drawable.rectangle_button : R.drawable.greystroke_rectangle_button);
        tag.setTextColor(ContextCompat.getColor(context, selected ? R.color.white : R.color.text_color1));
        // The view tag records the current state, so the click listener can toggle without
        // searching select_tags.
        tag.setTag(selected ? "selected" : "noSelected");
        tag.setOnClickListener((view) -> {
            if (tag.getTag().equals("selected")) {
                tag.setBackgroundResource(R.drawable.greystroke_rectangle_button);
                tag.setTextColor(ContextCompat.getColor(context,R.color.text_color1));
                tag.setTag("noSelected");
                select_tags.remove(content + "|");
            } else if (tag.getTag().equals("noSelected")) {
                tag.setTag("selected");
                tag.setBackgroundResource(R.drawable.rectangle_button);
                tag.setTextColor(ContextCompat.getColor(context,R.color.white));
                select_tags.add(content + "|");
            }
        });
        return tag;
    }

    /**
     * Returns the live list rather than a copy, so it reflects later clicks.
     */
    public List<String> getSelect_tags () {
        return select_tags;
    }
}
