/*
 * Feeds the super-fan list from an internal list that setData empties and refills. Each row shows
 * a round icon, whose URL UrlBuilder builds from the fan's icon id, the user name, and the expiry
 * text after a fixed label.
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
import com.valrato.cc.model.MyFans;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's super fans: icon, name and until when the fan status lasts.
 */
public class MyFansAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Final and owned by the adapter; setData copies the caller's items into it, so outside
     * changes to that list do not reach the rows.
     */
    private final List<MyFans> fans = new ArrayList<>();

    public MyFansAdapter(Context context) {
        this.context = context;
    }

    /**
     * A null list just empties the rows.
     */
    public void setData(List<MyFans> list) {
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

    @Override
    public MyFans getItem(int position) {
        // Returns the typed MyFans, so callers need no cast; an out-of-range position throws.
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
        MyFans item = fans.get(position);
        // The icon URL is built from the icon id, not read as a full URL from the item; the expiry
        // is shown exactly as the server gave it.
        ImageLoader.showRoundImageNoStroke((ImageView) convertView.findViewById(R.id.iv_fans_icon), UrlBuilder.getQiniuUserIcon(item.getIconId()));
        ((TextView) convertView.findViewById(R.id.tv_fans_name)).setText(item.getUserName());
        ((TextView) convertView.findViewById(R.id.tv_fans_expire)).setText("有效期至 " + item.getExpire());
        return convertView;
    }
}
