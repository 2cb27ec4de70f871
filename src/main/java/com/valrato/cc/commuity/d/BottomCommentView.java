/*
 * Wires the bar under a comment's replies to a listener. bindView finds the heart icon and
 * registers this object as click listener of the reply and like areas, and onClick forwards each
 * click. setLikeView keeps the liked flag and the heart picture together, and it needs bindView to
 * have run first because it writes to the icon.
 */
package com.valrato.cc.commuity.d;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.valrato.cc5.R;

/** The bar under a comment's replies: write a reply, like the comment (the heart shows the state). */
public class BottomCommentView implements View.OnClickListener {

    public interface OnBottomViewListener {
        void onCommentClick();

        void onLikeClick();
    }

    private ImageView likeIcon;
    private boolean liked;
    private OnBottomViewListener listener;

    public BottomCommentView(Activity activity) {
    }

    public void bindView(View root) {
        likeIcon = root.findViewById(R.id.iv_bottom_like);
        root.findViewById(R.id.tv_bottom_comment).setOnClickListener(this);
        root.findViewById(R.id.ll_bottom_like).setOnClickListener(this);
    }

    public void setOnBottomViewListener(OnBottomViewListener listener) {
        this.listener = listener;
    }

    public void setLikeView(boolean liked) {
        this.liked = liked;
        likeIcon.setSelected(liked);
        likeIcon.setImageResource(liked ? R.drawable.information_liked : R.drawable.information_like);
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        if (v.getId() == R.id.tv_bottom_comment) {
            listener.onCommentClick();
        } else if (v.getId() == R.id.ll_bottom_like) {
            // The heart flips before the listener is told, so the listener sees the new state;
            // while no listener is set, clicks change nothing.
            setLikeView(!liked);
            listener.onLikeClick();
        }
    }
}
