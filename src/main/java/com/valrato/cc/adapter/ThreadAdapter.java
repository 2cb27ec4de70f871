/*
 * Shows a group's threads from its own list, which setData replaces, addData grows at either end
 * and deleteTheme shrinks by one. getView refills each row from its ThreadModel. When openDetail
 * is set, a tap starts CommunityDetailActivity through the fragment with request code 1001,
 * passing the thread and its position. threads and activity are protected so subclasses can reach
 * them.
 */
package com.valrato.cc.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrato.cc.activity.community.CommunityDetailActivity;
import com.valrato.cc.cecehelper.ImageLoader;
import com.valrato.cc.model.ThreadModel;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.CalendarUtil;
import com.valrato.cc.util.SmileUtils;
import com.valrato.cc.utils.ImageUrlUtils;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Thread rows of a group: author, time, title, text, first picture, read / reply / like counts
 * ("置顶" on top threads, the group's id on mixed lists). With openDetail a tap opens the thread,
 * whose result (request 1001, the row's position passed along) goes to the fragment.
 */
public class ThreadAdapter extends BaseAdapter {

    protected final Activity activity;
    private final boolean openDetail;
    private final Fragment fragment;
    private final boolean showGroup;
    /**
     * The adapter's own rows; an index into this list is what the detail page receives as the
     * position.
     */
    protected List<ThreadModel> threads = new ArrayList<>();

    public ThreadAdapter(Activity activity, boolean openDetail, Fragment fragment, boolean showGroup) {
        this.activity = activity;
        this.openDetail = openDetail;
        this.fragment = fragment;
        this.showGroup = showGroup;
    }

    public void setData(List<ThreadModel> threads) {
        // A null list gives no rows; otherwise the list is copied.
        this.threads = threads == null ? new ArrayList<ThreadModel>() : new ArrayList<>(threads);
        notifyDataSetChanged();
    }

    /** Newer threads go on top (atTop, a refresh), older ones below (a further page). */
    public void addData(List<ThreadModel> more, boolean atTop) {
        // A refresh page goes in front as a block, keeping its order, e.g. rows [c, d] plus [a, b]
        // give [a, b, c, d].
        if (atTop) {
            threads.addAll(0, more);
        } else {
            threads.addAll(more);
        }
        notifyDataSetChanged();
    }

    public void deleteTheme(int position) {
        // Out-of-range positions are ignored instead of throwing.
        if (position >= 0 && position < threads.size()) {
            threads.remove(position);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return threads.size();
    }

    @Override
    public Object getItem(int position) {
        return threads.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.item_group_thread, parent, false);
        }
        final ThreadModel thread = threads.get(position);
        ImageLoader.showRoundImageNoStroke((ImageView) view.findViewById(R.id.iv_thread_icon), thread.getAuthorIconUrl());
        ((TextView) view.findViewById(R.id.tv_thread_author)).setText(thread.getAuthorName());
        ((TextView) view.findViewById(R.id.tv_thread_time)).setText(
                CalendarUtil.getRecentlyTime(System.currentTimeMillis(), thread.getServerTime()));
        TextView tag = (TextView) view.findViewById(R.id.tv_thread_tag);
        // The tag shows for top threads, or for every thread when showGroup; on a top thread "置顶"
        // wins over the group id.
        tag.setVisibility(thread.isTop() || showGroup ? View.VISIBLE : View.GONE);
        tag.setText(thread.isTop() ? "置顶" : thread.getGid());
        ((TextView) view.findViewById(R.id.tv_thread_title)).setText(thread.getTitle());
        ((TextView) view.findViewById(R.id.tv_thread_text)).setText(SmileUtils.getSmiledText(activity, thread.getText()));
        ImageView image = (ImageView) view.findViewById(R.id.iv_thread_image);
        // The picture is hidden when there is no address; otherwise the address goes through
        // ImageUrlUtils.getUrlBySize with the suffix "-200.png" before loading.
        image.setVisibility(TextUtils.isEmpty(thread.getImageUrl()) ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(thread.getImageUrl())) {
            ImageLoader.showImage(image, ImageUrlUtils.getUrlBySize(thread.getImageUrl(), "-200.png"));
        }
        ((TextView) view.findViewById(R.id.tv_thread_counts)).setText(
                "阅读 " + thread.getReadCount() + "  回复 " + thread.getReplyCount() + "  赞 " + thread.getLoveCount());
        // Without openDetail the listener is null, which also clears one left on a recycled row.
        view.setOnClickListener(!openDetail ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, CommunityDetailActivity.class);
                intent.putExtra("stateItem", thread);
                // The position is the row's index in threads when it was bound.
                intent.putExtra("position", position);
                ActivityUtil.startActivityForResultSlideInRightInFragment(fragment, activity, intent, 1001);
            }
        });
        return view;
    }
}
