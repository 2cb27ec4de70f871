/*
 * Feeds the list of users invited to a thread from a private copy of the list passed to setData.
 * Each row shows a round icon, the name, the stars offered and a relative time computed against
 * the current clock. It also shows an answered or unanswered label taken from the status. The
 * invite icon in each row starts UserInfoActivity for that user, with a slide-in from the right.
 */
package com.valrato.cc.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrato.cc.activity.account.UserInfoActivity;
import com.valrato.cc.cecehelper.ImageLoader;
import com.valrato.cc.model.BeenInvitedUser;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.CalendarUtil;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the users invited to a thread: icon, name, stars offered, when and whether they
 * answered. The invite icon opens the user's page.
 */
public class InviteUserAdapter extends BaseAdapter {

    private final Activity activity;
    private List<BeenInvitedUser> users = new ArrayList<>();

    public InviteUserAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setData(List<BeenInvitedUser> users) {
        // Copies the caller's list; a null argument throws, because the copy constructor needs a
        // collection.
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
        return position;
    }

    /**
     * The invitation time is passed straight to getRecentlyTime together with
     * System.currentTimeMillis(), so the row shows how long ago the invitation was sent.
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.item_been_invited, parent, false);
        }
        // Final so the click listener below can capture this row's user. Only status "1" shows the
        // answered label; any other value, including null, shows the unanswered one.
        final BeenInvitedUser user = users.get(position);
        ImageLoader.showRoundImageNoStroke((ImageView) view.findViewById(R.id.iv_invite_user_icon), user.getUserIcon());
        ((TextView) view.findViewById(R.id.tv_invite_user_name)).setText(user.getUserName());
        ((TextView) view.findViewById(R.id.tv_invite_score)).setText(user.getScore() + "颗小星星");
        ((TextView) view.findViewById(R.id.tv_invite_time)).setText(
                CalendarUtil.getRecentlyTime(System.currentTimeMillis(), user.getTime()));
        ((TextView) view.findViewById(R.id.tv_invite_status)).setText("1".equals(user.getStatus()) ? "已回答" : "未回答");
        // A new listener replaces the old one on every bind, so a recycled row opens the page of
        // the user it now shows, not the one it showed before.
        view.findViewById(R.id.iv_invited_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, UserInfoActivity.class);
                // The page receives the invited user's toId under the extra key "id".
                intent.putExtra("id", user.getToId());
                ActivityUtil.startActivitySlideInRight(activity, intent);
            }
        });
        return view;
    }
}
