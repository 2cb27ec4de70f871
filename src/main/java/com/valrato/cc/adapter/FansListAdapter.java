/*
 * Copies the given FollowOrFans list and inflates item_live_fans for each row. The icon key is
 * turned into a full address by UrlBuilder.getQiniuUserIcon and drawn round, and the name is set
 * from getUserName.
 */
package com.valrato.cc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrato.cc.api.UrlBuilder;
import com.valrato.cc.cecehelper.ImageLoader;
import com.valrato.cc.model.FollowOrFans;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of fans: icon and name.
 */
public class FansListAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Filled only by copying in setList; null empties it.
     */
    private final List<FollowOrFans> fans = new ArrayList<>();

    public FansListAdapter(Context context) {
        this.context = context;
    }

    public void setList(List<FollowOrFans> list) {
        fans.clear();
        if (list != null) {
            fans.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return fans.size();
    }

    /**
     * Returns FollowOrFans rather than Object, so callers need no cast.
     */
    @Override
    public FollowOrFans getItem(int position) {
        return fans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_live_fans, parent, false);
        }
        FollowOrFans item = fans.get(position);
        ImageLoader.showRoundImageNoStroke((ImageView) convertView.findViewById(R.id.iv_fans_icon), UrlBuilder.getQiniuUserIcon(item.getIcon()));
        ((TextView) convertView.findViewById(R.id.tv_fans_name)).setText(item.getUserName());
        // The row layout has an expiry label, and this adapter always hides it.
        convertView.findViewById(R.id.tv_fans_expire).setVisibility(View.GONE);
        return convertView;
    }
}
