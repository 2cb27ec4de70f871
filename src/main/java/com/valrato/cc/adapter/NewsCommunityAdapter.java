/*
 * Shows a news item's comments in the thread reply layout, from a private copy of the list passed
 * to setData; deleteData removes one by position. Each row hides the group and best-answer labels,
 * then lets ReplyAdapter.bindReply fill the shared reply fields. The answer and menu taps call
 * back into the hosting activity, which must be a NewsCommunityActivity, with the comment or its
 * position.
 */
package com.valrato.cc.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.valrato.cc.activity.community.NewsCommunityActivity;
import com.valrato.cc.model.ReplyInfo;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Comments of a news item, in the thread reply rows: "回复" answers the comment, the menu icon opens
 * the page's delete / report menu.
 */
public class NewsCommunityAdapter extends BaseAdapter {

    private final Activity activity;
    private List<ReplyInfo> comments = new ArrayList<>();

    public NewsCommunityAdapter(Activity activity, String newsId, String title) {
        this.activity = activity;
    }

    public void setData(List<ReplyInfo> comments) {
        // Copies the caller's list; a null argument throws, because the copy constructor needs a
        // collection.
        this.comments = new ArrayList<>(comments);
        notifyDataSetChanged();
    }

    /**
     * Ignores positions outside the list. A removal moves each later comment down one position,
     * and the notify rebinds the rows so the positions used by their menu taps match again.
     */
    public void deleteData(int position) {
        if (position >= 0 && position < comments.size()) {
            comments.remove(position);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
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
        final ReplyInfo comment = comments.get(position);
        // Both labels are hidden on every bind, since these rows are never group posts or best
        // answers.
        view.findViewById(R.id.tv_thread_reply_group).setVisibility(View.GONE);
        view.findViewById(R.id.tv_thread_reply_best).setVisibility(View.GONE);
        ReplyAdapter.bindReply(activity, view, comment, null);
        // Casts the activity at tap time, so hosting this adapter in any other activity throws
        // ClassCastException on the first tap.
        view.findViewById(R.id.tv_thread_reply_answer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((NewsCommunityActivity) activity).setViewFromTop(comment);
            }
        });
        // Passes the row position, the same index that deleteData takes.
        view.findViewById(R.id.iv_thread_reply_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((NewsCommunityActivity) activity).managerThread(position);
            }
        });
        return view;
    }
}
