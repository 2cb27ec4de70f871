package com.valrato.cc.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrato.cc.cecehelper.ImageLoader;
import com.valrato.cc.model.DecryptFriend;
import com.valrato.cc5.R;

/**
 * Friends of the friend-circle decoding with their match score. listType 2 is the ranking: rows
 * carry their rank; listType 1 shows each friend's comment instead.
 */
public class DecryptFriendAdapter extends ListItemAdapter<DecryptFriend> {

    private final int listType;

    public DecryptFriendAdapter(Context context, int listType) {
        super(context, R.layout.item_decrypt_friend);
        this.listType = listType;
    }

    @Override
    protected void bind(View view, DecryptFriend item, int position) {
        ImageLoader.showRoundImageNoStroke((ImageView) view.findViewById(R.id.iv_decrypt_icon), item.getIcon());
        ((TextView) view.findViewById(R.id.tv_decrypt_name)).setText(item.getName());
        ((TextView) view.findViewById(R.id.tv_decrypt_score)).setText(item.getScore());
        TextView second = (TextView) view.findViewById(R.id.tv_decrypt_content);
        // In the ranking, the rank comes from the row position, counted from one, so the list must
        // already be in rank order: position 0 shows "第1名". Any other listType shows the friend's
        // comment.
        second.setText(listType == 2 ? "第" + (position + 1) + "名" : item.getContent());
    }
}
