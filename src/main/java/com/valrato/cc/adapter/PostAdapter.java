/*
 * Keeps its own copy of a paged list of posts and builds every row in code, without a layout file,
 * through a Holder kept as the row's tag. setData starts the list over, addData appends the next
 * page, and getLast hands the caller the tail post it needs to request the following page;
 * removePost drops one row. getView reuses the Holder of a recycled row and refills its three text
 * views.
 */
package com.valrato.cc.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrato.cc.model.MyPost;
import com.valrato.cc.util.CalendarUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a user's posts: title, the start of the text, and how long ago with the reply and read
 * counts.
 */
public class PostAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Final and filled by copying, so later changes to a list that was passed in do not change the
     * rows.
     */
    private final List<MyPost> posts = new ArrayList<>();

    public PostAdapter(Context context) {
        this.context = context;
    }

    /** Replaces the rows with a first page. */
    public void setData(List<MyPost> list) {
        // Cleared even when list is null, so a null first page empties the adapter.
        posts.clear();
        if (list != null) {
            posts.addAll(list);
        }
        notifyDataSetChanged();
    }

    /** Appends a further page. */
    public void addData(List<MyPost> list) {
        // A null page leaves the rows as they are and skips the redraw.
        if (list != null) {
            posts.addAll(list);
            notifyDataSetChanged();
        }
    }

    /** The last post shown, whose serverTime asks for the next page; null when there is none. */
    public MyPost getLast() {
        return posts.isEmpty() ? null : posts.get(posts.size() - 1);
    }

    public void removePost(int position) {
        // Out-of-range positions are ignored instead of throwing.
        if (position >= 0 && position < posts.size()) {
            posts.remove(position);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return posts.size();
    }

    @Override
    public Object getItem(int position) {
        return posts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids shift once a post before it is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // The first time a row is built, a Holder creates its views and is stored as the tag; a
        // recycled row gets its Holder back from the tag.
        if (convertView == null) {
            holder = new Holder(context);
            convertView = holder.root;
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        MyPost post = posts.get(position);
        holder.title.setText(post.getTitle());
        // Hides the title view when the title is null or empty, so no blank line is left above the
        // text.
        holder.title.setVisibility(TextUtils.isEmpty(post.getTitle()) ? View.GONE : View.VISIBLE);
        holder.text.setText(post.getText());
        // The age is computed against the clock at bind time, so it changes only when the row is
        // bound again.
        holder.info.setText(CalendarUtil.getRecentlyTime(System.currentTimeMillis(), post.getServerTime())
                + "  回复 " + post.getReplyCount() + "  阅读 " + post.getReadCount());
        return convertView;
    }

    private static class Holder {
        final LinearLayout root;
        final TextView title;
        final TextView text;
        final TextView info;

        Holder(Context context) {
            // Converts 12 dp to pixels, e.g. at density 2.0 the padding is 24 px on every side.
            int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
            root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setPadding(pad, pad, pad, pad);
            title = text(context, 16, "#222222");
            title.setTypeface(Typeface.DEFAULT_BOLD);
            text = text(context, 14, "#666666");
            // The body text is held to two lines with an ellipsis at the end.
            text.setMaxLines(2);
            text.setEllipsize(TextUtils.TruncateAt.END);
            info = text(context, 12, "#999999");
            root.addView(title);
            root.addView(text);
            root.addView(info);
        }

        /**
         * Builds a TextView with its size in sp and its color parsed from a "#RRGGBB" string;
         * Color.parseColor throws on a malformed string.
         */
        private static TextView text(Context context, int sp, String color) {
            TextView view = new TextView(context);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
            view.setTextColor(Color.parseColor(color));
            return view;
        }
    }
}
