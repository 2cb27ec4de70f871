/*
 * Connects the bar under a post to a listener. bindView takes the heart icon and registers this
 * object for the comment, like and share areas, and onClick routes each click by view id.
 * setLikeView keeps the liked flag and the heart picture in step; it needs bindView to have run
 * first because it writes to the icon. getLikeStatus reads the flag back.
 */
package com.valrato.cc.commuity.view;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.valrato.cc5.R;

/**
 * The bar under a post: write a comment, like the post (the heart shows the state), share it.
 */
public class BottomBarView implements View.OnClickListener {

    public interface BottomBarListener {
        void onCommentClick();

        void onLikeClick();

        void onShareClick();
    }

    private ImageView likeIcon;
    private boolean liked;
    private BottomBarListener listener;

    public BottomBarView(Activity activity) {
    }

    public void bindView(View root) {
        likeIcon = root.findViewById(R.id.iv_bottom_like);
        root.findViewById(R.id.tv_bottom_comment).setOnClickListener(this);
        root.findViewById(R.id.ll_bottom_like).setOnClickListener(this);
        root.findViewById(R.id.ll_bottom_share).setOnClickListener(this);
    }

    public void setOnBottomViewListener(BottomBarListener listener) {
        this.listener = listener;
    }

    public void setLikeView(boolean liked) {
        this.liked = liked;
        likeIcon.setSelected(liked);
        likeIcon.setImageResource(liked ? R.drawable.information_liked : R.drawable.information_like);
    }

    public boolean getLikeStatus() {
        return liked;
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv_bottom_comment:
                listener.onCommentClick();
                break;
            case R.id.ll_bottom_like:
                // Toggles before notifying, so a listener calling getLikeStatus sees the new
                // state; clicks are ignored while no listener is set.
                setLikeView(!liked);
                listener.onLikeClick();
                break;
            case R.id.ll_bottom_share:
                listener.onShareClick();
                break;
        }
    }
}
