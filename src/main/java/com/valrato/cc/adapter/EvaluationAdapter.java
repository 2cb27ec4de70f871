/*
 * Builds each review row in code instead of inflating a layout. A Holder creates the views once
 * and is stored as the row's tag, and getView fills the Holder from the Evaluation at that
 * position. setData copies the given list into evaluations and refreshes. userId is stored when
 * the adapter is created and is not read by any method here.
 */
package com.valrato.cc.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrato.cc.cecehelper.ImageLoader;
import com.valrato.cc.model.Evaluation;
import com.valrato.cc.util.CalendarUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Reviews of the user userId: the reviewer (hidden for anonymous reviews), like or dislike, the
 * text, when, and the reviewed user's reply under it.
 */
public class EvaluationAdapter extends BaseAdapter {

    private final Context context;
    /** The reviewed user. */
    private final String userId;
    /**
     * Filled only by setData, which copies the given list.
     */
    private final List<Evaluation> evaluations = new ArrayList<>();

    public EvaluationAdapter(Context context, String userId) {
        this.context = context;
        this.userId = userId;
    }

    /** Replaces the rows; null empties the list. */
    public void setData(List<Evaluation> list) {
        evaluations.clear();
        if (list != null) {
            evaluations.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return evaluations.size();
    }

    @Override
    public Object getItem(int position) {
        return evaluations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The first use of a row builds a Holder and tags the root with it. A recycled row gets
        // its Holder back from the tag, so views are not looked up again.
        Holder holder;
        if (convertView == null) {
            holder = new Holder(context);
            convertView = holder.root;
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        Evaluation evaluation = evaluations.get(position);
        // Only the value 1 marks a review as anonymous; any other value shows the reviewer's name
        // and icon.
        boolean anonymous = evaluation.getAnonymous() == 1;
        holder.name.setText(anonymous ? "匿名用户" : evaluation.getUserName());
        // The icon is cleared, not just left alone, so a recycled row does not keep the previous
        // reviewer's picture.
        if (anonymous || TextUtils.isEmpty(evaluation.getUserIcon())) {
            holder.icon.setImageDrawable(null);
        } else {
            ImageLoader.showImage(holder.icon, evaluation.getUserIcon());
        }
        // isLike true shows 赞; false shows 踩.
        holder.like.setText(evaluation.isLike() ? "赞" : "踩");
        holder.text.setText(evaluation.getUserText());
        // Relative to the clock at bind time; the text changes only when the row is bound again.
        holder.time.setText(CalendarUtil.getRecentlyTime(System.currentTimeMillis(), evaluation.getTime()));
        // Visibility is reset on every bind because rows are recycled. The reply text is only
        // written when there is a reply to show.
        boolean replied = !TextUtils.isEmpty(evaluation.getRtext());
        holder.reply.setVisibility(replied ? View.VISIBLE : View.GONE);
        if (replied) {
            // For example, a reply "thanks" from user X shows as "X 回复：thanks".
            holder.reply.setText(evaluation.getRusername() + " 回复：" + evaluation.getRtext());
        }
        return convertView;
    }

    private static class Holder {
        final LinearLayout root;
        final ImageView icon;
        final TextView name;
        final TextView like;
        final TextView text;
        final TextView time;
        final TextView reply;

        Holder(Context context) {
            // Converts dp sizes to pixels: at density 2, the 12dp padding becomes 24px.
            float density = context.getResources().getDisplayMetrics().density;
            int pad = (int) (12 * density);
            root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setPadding(pad, pad, pad, pad);
            LinearLayout head = new LinearLayout(context);
            icon = new ImageView(context);
            // The icon is a 32dp square.
            int size = (int) (32 * density);
            head.addView(icon, new LinearLayout.LayoutParams(size, size));
            name = text(context, 14, "#222222");
            name.setPadding(pad / 2, 0, 0, 0);
            // With width 0 and weight 1, the name takes the space left over in the header, which
            // pushes the like label to the right end.
            head.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            like = text(context, 12, "#3E97F3");
            head.addView(like);
            root.addView(head);
            text = text(context, 14, "#444444");
            time = text(context, 12, "#999999");
            reply = text(context, 13, "#666666");
            // The reply gets a grey background and half padding so it reads as a box under the
            // review text.
            reply.setBackgroundColor(Color.parseColor("#F5F5F5"));
            reply.setPadding(pad / 2, pad / 2, pad / 2, pad / 2);
            root.addView(text);
            root.addView(time);
            root.addView(reply);
        }

        /**
         * Creates a TextView with its size in sp and a hex colour.
         */
        private static TextView text(Context context, int sp, String color) {
            TextView view = new TextView(context);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
            view.setTextColor(Color.parseColor(color));
            return view;
        }
    }
}
