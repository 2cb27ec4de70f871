/*
 * Lists a thread's replies, with the hot ones at the front of a single list and hotCount marking
 * where that section ends. getView shows a section title at position 0 and at the first non-hot
 * position, fills the row through bindReply and marks the best answer. The answer and menu taps
 * are routed to the hosting activity, and do anything only when it is a CommunityDetailActivity or
 * a CommunityNiceActivity. bindReply is static so other lists with the same row layout fill their
 * rows the same way.
 */
package com.valrato.cc.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrato.cc.activity.community.CommunityDetailActivity;
import com.valrato.cc.activity.community.CommunityNiceActivity;
import com.valrato.cc.cecehelper.ImageLoader;
import com.valrato.cc.model.MessageData;
import com.valrato.cc.model.ReplyInfo;
import com.valrato.cc.model.ThreadModel;
import com.valrato.cc.util.CalendarUtil;
import com.valrato.cc.util.SmileUtils;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Replies of a thread (hot ones first, under their own title): author ("楼主" for the thread's
 * author), floor, time, the reply quoted and the text; the best answer is marked. "回复" answers
 * the row and the menu icon opens the delete / report menu of the hosting page.
 */
public class ReplyAdapter extends BaseAdapter {

    private final Activity activity;
    private final String threadAuthorId;
    private final String bestAnswId;
    /**
     * Hot replies first, then the rest; hotCount counts the leading hot ones.
     */
    private List<ReplyInfo> replies = new ArrayList<>();
    /**
     * How many leading entries of replies form the hot section; zero means no section titles are
     * shown.
     */
    private int hotCount;

    public ReplyAdapter(Activity activity, String threadAuthorId, String bestAnswId, MessageData messageData,
                        ThreadModel threadModel) {
        this.activity = activity;
        this.threadAuthorId = threadAuthorId;
        this.bestAnswId = bestAnswId;
    }

    /** All replies, the hot ones (listed first in replies) shown under "热门回复". */
    public void setData(List<ReplyInfo> replies, List<ReplyInfo> hot, String authorName) {
        // Copies replies; hot is read only for its size, so the caller must already have put those
        // replies at the front of replies.
        this.replies = new ArrayList<>(replies);
        // E.g. three hot replies make positions 0 to 2 the hot section.
        hotCount = hot == null ? 0 : hot.size();
        notifyDataSetChanged();
    }

    public void setData(List<ReplyInfo> replies, String tag) {
        // A plain list with no hot section.
        setData(replies, null, tag);
    }

    public void deleteData(int position) {
        if (position >= 0 && position < replies.size()) {
            replies.remove(position);
            // Deleting inside the hot section shrinks hotCount so the "全部回复" title stays on the
            // first non-hot row, e.g. hotCount 3 and a delete at 1 leave 2.
            if (position < hotCount) {
                hotCount--;
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return replies.size();
    }

    @Override
    public Object getItem(int position) {
        return replies.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.item_thread_reply, parent, false);
        }
        final ReplyInfo reply = replies.get(position);
        TextView groupTitle = (TextView) view.findViewById(R.id.tv_thread_reply_group);
        // Titles appear only when there are hot replies, at 0 and at hotCount, e.g. with two hot
        // replies at 0 and 2; the text is set even when hidden so a recycled row stays right.
        boolean titled = hotCount > 0 && (position == 0 || position == hotCount);
        groupTitle.setVisibility(titled ? View.VISIBLE : View.GONE);
        groupTitle.setText(position < hotCount ? "热门回复" : "全部回复");
        bindReply(activity, view, reply, threadAuthorId);
        // The best-answer mark shows only when an id was given and it equals this reply's id.
        view.findViewById(R.id.tv_thread_reply_best).setVisibility(
                !TextUtils.isEmpty(bestAnswId) && bestAnswId.equals(reply.getId()) ? View.VISIBLE : View.GONE);
        final LinearLayout row = (LinearLayout) view.findViewById(R.id.ll_thread_reply_row);
        final RelativeLayout head = (RelativeLayout) view.findViewById(R.id.rl_thread_reply_head);
        // Passes the position, the row view and the reply to the hosting activity's
        // setViewFromTop; under any other activity the tap does nothing.
        view.findViewById(R.id.tv_thread_reply_answer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity instanceof CommunityDetailActivity) {
                    ((CommunityDetailActivity) activity).setViewFromTop(position, row, reply);
                } else if (activity instanceof CommunityNiceActivity) {
                    ((CommunityNiceActivity) activity).setViewFromTop(position, row, reply);
                }
            }
        });
        // Passes the position and the head view to the hosting activity's managerThread; any other
        // host ignores the tap.
        view.findViewById(R.id.iv_thread_reply_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity instanceof CommunityDetailActivity) {
                    ((CommunityDetailActivity) activity).managerThread(position, head);
                } else if (activity instanceof CommunityNiceActivity) {
                    ((CommunityNiceActivity) activity).managerThread(position, head);
                }
            }
        });
        return view;
    }

    /** Fills a reply row (item_thread_reply); also used for news comments. */
    static void bindReply(Activity activity, View view, ReplyInfo reply, String threadAuthorId) {
        ImageLoader.showRoundImageNoStroke((ImageView) view.findViewById(R.id.iv_thread_reply_icon), reply.getAuthorIconUrl());
        // The author tag needs a non-empty thread author id equal to the reply's author id.
        boolean author = !TextUtils.isEmpty(threadAuthorId) && threadAuthorId.equals(reply.getAuthorId());
        ((TextView) view.findViewById(R.id.tv_thread_reply_name)).setText(reply.getAuthorName() + (author ? "（楼主）" : ""));
        ((TextView) view.findViewById(R.id.tv_thread_reply_floor)).setText(reply.getSeq() + "楼");
        ((TextView) view.findViewById(R.id.tv_thread_reply_time)).setText(
                CalendarUtil.getRecentlyTime(System.currentTimeMillis(), reply.getServerTime()));
        TextView quote = (TextView) view.findViewById(R.id.tv_thread_reply_quote);
        // The quote line shows only when quoted text is present; its text is cleared otherwise so
        // a recycled row shows no stale quote.
        boolean quoted = !TextUtils.isEmpty(reply.getRtext());
        quote.setVisibility(quoted ? View.VISIBLE : View.GONE);
        // E.g. name "A" quoting "hi" gives "回复 A：hi", passed through SmileUtils.getSmiledText just
        // as the main text is.
        quote.setText(quoted ? SmileUtils.getSmiledText(activity, "回复 " + reply.getRname() + "：" + reply.getRtext()) : "");
        ((TextView) view.findViewById(R.id.tv_thread_reply_text)).setText(SmileUtils.getSmiledText(activity, reply.getText()));
    }
}
