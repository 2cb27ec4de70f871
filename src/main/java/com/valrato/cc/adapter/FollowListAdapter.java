/*
 * Binds a list of FollowOrFans to list rows, each showing a round icon, the user name and a
 * mutual-follow label. setList copies the given list and refreshes the view, so later changes to
 * the caller's list show only after setList is called again.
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

/** Rows of a user's follows or fans: icon, name, and "互相关注" when both follow each other. */
public class FollowListAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Starts empty, so getCount is 0 before the first setList.
     */
    private List<FollowOrFans> users = new ArrayList<>();

    public FollowListAdapter(Context context) {
        this.context = context;
    }

    public void setList(List<FollowOrFans> users) {
        this.users = new ArrayList<>(users);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it is not stable across setList calls.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Recycled rows are reused, and every field is set again on each bind so a recycled row
        // shows none of its old values.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_follow_list, parent, false);
        }
        FollowOrFans user = users.get(position);
        ImageLoader.showRoundImageNoStroke((ImageView) view.findViewById(R.id.iv_follow_icon), UrlBuilder.getQiniuUserIcon(user.getIcon()));
        ((TextView) view.findViewById(R.id.tv_follow_name)).setText(user.getUserName());
        TextView both = (TextView) view.findViewById(R.id.tv_follow_each_other);
        // Only a value of 1 shows the label; any other value hides it.
        both.setVisibility(user.getFollow() == 1 ? View.VISIBLE : View.GONE);
        both.setText("互相关注");
        return view;
    }
}
