/*
 * Feeds the community group list from a private copy of the groups passed to setData. Each row
 * shows an icon whose URL is built from the group id, the name, the notice and a new-post badge.
 * The badge shows only when the count text is neither empty nor "0".
 */
package com.valrato.cc.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrato.cc.api.UrlBuilder;
import com.valrato.cc.cecehelper.ImageLoader;
import com.valrato.cc.model.GroupItem;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.List;

/** Rows of the community groups: icon, name, notice and the badge of new posts ("0" hides it). */
public class GroupListAdapter extends BaseAdapter {

    private final Context context;
    private List<GroupItem> groups = new ArrayList<>();

    public GroupListAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<GroupItem> groups) {
        // Copies the caller's list; a null argument throws, because the copy constructor needs a
        // collection.
        this.groups = new ArrayList<>(groups);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Object getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_group_list, parent, false);
        }
        GroupItem group = groups.get(position);
        // The icon URL comes from UrlBuilder and the group id, not from any icon field of the
        // item.
        ImageLoader.showImage((ImageView) view.findViewById(R.id.iv_group_icon), UrlBuilder.getQiniuXxion(group.getId()));
        ((TextView) view.findViewById(R.id.tv_group_name)).setText(group.getName());
        ((TextView) view.findViewById(R.id.tv_group_notice)).setText(group.getNotice());
        TextView countView = (TextView) view.findViewById(R.id.tv_group_count);
        // A null or empty count, or exactly "0", hides the badge. Any other text shows as it is,
        // so "3" is shown, and so is "00", since only the exact string "0" is matched.
        boolean none = TextUtils.isEmpty(group.getCount()) || "0".equals(group.getCount());
        // Visibility is set both ways on every bind, because a recycled row may have hidden or
        // shown the badge for another group.
        countView.setVisibility(none ? View.GONE : View.VISIBLE);
        countView.setText(group.getCount());
        return view;
    }
}
