/*
 * Lists the users muted in the viewer's rooms and lets each mute be lifted with one tap. setData
 * replaces the rows, and each row's remove button calls unblock. unblock sends roomGagUser with
 * the row's room, the stored user id as operator and the muted user. The row is removed only when
 * that reply reaches success. A pending set stops a second tap on the same row from sending a
 * second toggle while the first is still in flight.
 */
package com.valrato.cc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.cecehelper.ImageLoader;
import com.valrato.cc.model.UserBlock;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc5.R;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Users muted in the current user's rooms; "解除" lifts the mute (the server's mute call toggles)
 * and drops the row.
 */
public class UserBlockAdapter extends BaseAdapter {

    private final Context context;
    private final List<UserBlock> blocks = new ArrayList<>();
    /**
     * Blocks with a request still in flight. The lookups here and blocks.remove go by UserBlock's
     * equals and hashCode.
     */
    private final Set<UserBlock> pending = new HashSet<>();

    public UserBlockAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<UserBlock> list) {
        // Copies the caller's rows into the adapter's own list, so later changes to the caller's
        // list don't reach the view; a null list just clears it.
        blocks.clear();
        if (list != null) {
            blocks.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return blocks.size();
    }

    @Override
    public UserBlock getItem(int position) {
        return blocks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_live_user_block, parent, false);
        }
        // final so the click listener captures this position's block; the listener is replaced on
        // every bind, so a recycled view never keeps an old one.
        final UserBlock block = blocks.get(position);
        ImageLoader.showRoundImageNoStroke((ImageView) convertView.findViewById(R.id.iv_block_icon), block.getUserIcon());
        ((TextView) convertView.findViewById(R.id.tv_block_name)).setText(block.getUserName());
        ((TextView) convertView.findViewById(R.id.tv_block_remove)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unblock(block);
            }
        });
        return convertView;
    }

    private void unblock(final UserBlock block) {
        // add returns false when the block is already pending, so a repeat tap before the reply
        // arrives sends nothing.
        if (!pending.add(block)) {
            return;
        }
        ApiClient.getInstance().roomGagUser(block.getRoomId(), PrefsUtil.getUserId(), block.getUserId(), new ApiCallback() {
            @Override
            public void success(JSONObject json) {
                pending.remove(block);
                blocks.remove(block);
                notifyDataSetChanged();
                ToastUtil.show(context, "已解除禁言");
            }

            @Override
            public void fail(String msg) {
                pending.remove(block);
                ToastUtil.show(context, msg);
            }

            @Override
            public void check(String msg) {
                // Every branch clears the pending mark so the row can be tapped again, but only
                // success drops the row. A check reply, meaning login or phone binding is needed,
                // frees the row without a toast.
                pending.remove(block);
            }
        });
    }
}
