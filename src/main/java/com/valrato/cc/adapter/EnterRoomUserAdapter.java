/*
 * Keeps its own copy of the RoomUser list. getView sets each round icon, shows or hides the mic
 * ring, and sets a click listener. When the context is an Activity, the listener starts
 * RoomUserInfoActivity for a result with the user's id and the room id. The answer comes back to
 * that Activity's onActivityResult with request code 11111.
 */
package com.valrato.cc.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.valrato.cc.activity.live.RoomUserInfoActivity;
import com.valrato.cc.cecehelper.ImageLoader;
import com.valrato.cc.model.RoomUser;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The row of icons of the users in a live room; the user on the mic gets a ring. Tapping an
 * icon opens that user's card (answered on request 11111).
 */
public class EnterRoomUserAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Filled only by copying in setData, so the caller's list can change without affecting the
     * rows; setData(null) empties it.
     */
    private final List<RoomUser> users = new ArrayList<>();

    public EnterRoomUserAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<RoomUser> list) {
        users.clear();
        if (list != null) {
            users.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return users.size();
    }

    /**
     * Returns RoomUser rather than Object, so callers need no cast.
     */
    @Override
    public RoomUser getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_live_room_user, parent, false);
        }
        final RoomUser user = users.get(position);
        ImageView icon = (ImageView) convertView.findViewById(R.id.iv_room_user_icon);
        ImageView micRing = (ImageView) convertView.findViewById(R.id.iv_room_user_mic);
        ImageLoader.showRoundImageNoStroke(icon, user.getUserIcon());
        // Visibility is set both ways because a recycled row may still show the previous user's
        // ring.
        micRing.setVisibility(user.isCurrentMicing() ? View.VISIBLE : View.GONE);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a context that is not an Activity, tapping an icon does nothing.
                if (context instanceof Activity) {
                    Intent intent = new Intent(context, RoomUserInfoActivity.class);
                    intent.putExtra("userId", user.getUserId());
                    // The room id is read from preferences at tap time rather than being stored in
                    // the adapter.
                    intent.putExtra("roomId", PrefsUtil.var("roomId"));
                    ((Activity) context).startActivityForResult(intent, 11111);
                }
            }
        });
        return convertView;
    }
}
