/*
 * Binds one reply under a comment to a row and reports taps on its text, with position and item,
 * to an OnItemClickListener. handleData must run before a tap is reported, since onClick reads the
 * stored item. The author name stays hidden when the reply is from the post's author on an
 * anonymous post.
 */
package com.valrato.cc.commuity.adapter_item;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.base.recyclerview.BaseViewHolderItme;
import com.valrato.cc.commuity.bean.CommunityDetailsBean.ReplyItemBean.ZpostBean.ZpostItemBean;
import com.valrato.cc.util.CalendarUtil;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc5.R;

/** A reply row under a comment; a tap on it answers that reply. */
public class ZpostItemHolder extends BaseViewHolderItme<ZpostItemBean> implements View.OnClickListener {

    public interface OnItemClickListener {
        void onItemClick(int position, ZpostItemBean data);
    }

    private TextView nameView;
    private TextView timeView;
    private TextView textView;
    private View topLine;
    private OnItemClickListener listener;
    /**
     * The item and position from the last bind; a tap before any bind is ignored.
     */
    private ZpostItemBean item;
    private int position;

    public ZpostItemHolder(BaseActivity activity) {
    }

    @Override
    public int getContentViewId() {
        return R.layout.item_community_child_reply;
    }

    @Override
    public void initItemView() {
    }

    @Override
    public void bindViews(View root) {
        super.bindViews(root);
        nameView = root.findViewById(R.id.tv_zpost_name);
        timeView = root.findViewById(R.id.tv_zpost_time);
        textView = root.findViewById(R.id.tv_zpost_text);
        topLine = root.findViewById(R.id.view_zpost_top_line);
        // Only the text view takes taps; the name and time views do not.
        textView.setOnClickListener(this);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void handleData(ZpostItemBean item, int position, int type) {
        this.item = item;
        this.position = position;
        // The name is hidden only when isano is "0" and the reply's author is the post's author.
        boolean hidden = "0".equals(item.getIsano()) && TextUtils.equals(item.getAuthorId(), item.getThreadAuthorId());
        nameView.setText(hidden ? PrefsUtil.getAnonName() : item.getAuthorName());
        timeView.setText(CalendarUtil.getRecentlyTime(System.currentTimeMillis(), item.getServerTime()));
        // A reply that answers someone reads "回复 B：text"; otherwise just the text.
        String to = TextUtils.isEmpty(item.getRname()) ? "" : "回复 " + item.getRname() + "：";
        textView.setText(to + item.getText());
        // The first reply in the list has no line above it.
        topLine.setVisibility(item.isFirst() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (listener != null && item != null) {
            listener.onItemClick(position, item);
        }
    }
}
