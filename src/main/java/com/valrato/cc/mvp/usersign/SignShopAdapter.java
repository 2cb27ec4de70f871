/*
 * Backs a grid of shop goods with a BaseAdapter whose cells are built in code rather than
 * inflated. A Holder lays out an 80 dp picture above three single-line, centred texts in a
 * vertical LinearLayout. getView reuses a recycled cell's Holder through the cell's tag and fills
 * it from the SignInfo at that position. setData replaces the items and asks the grid to redraw.
 */
package com.valrato.cc.mvp.usersign;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrato.cc.cecehelper.ImageLoader;
import com.valrato.cc.model.SignInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the star shop's goods: picture, title, subtitle and the price button, greyed out for
 * goods that cannot be opened (status other than 1).
 */
public class SignShopAdapter extends BaseAdapter {

    private final Context context;
    private final List<SignInfo> items = new ArrayList<>();

    public SignShopAdapter(Context context) {
        this.context = context;
    }

    /**
     * Copies the entries into the adapter's own list; null leaves the grid empty.
     */
    public void setData(List<SignInfo> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // The Holder is stored as the cell's tag, so a recycled convertView gets its views back
        // without a search; this only works if every convertView came from this adapter.
        if (convertView == null) {
            holder = new Holder(context);
            convertView = holder.root;
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        SignInfo item = items.get(position);
        // An empty URL clears the picture, so a reused cell does not keep the image of the item it
        // showed before.
        if (TextUtils.isEmpty(item.getImageUrl())) {
            holder.image.setImageDrawable(null);
        } else {
            ImageLoader.showImage(holder.image, item.getImageUrl());
        }
        holder.title.setText(item.getTitle());
        holder.subTitle.setText(item.getContext());
        holder.button.setText(item.getStar());
        // The colour is set on every bind, in both directions, because a recycled cell may still
        // carry the colour of its last item: status 1 is blue, any other value is grey.
        holder.button.setTextColor(item.getStatus() == 1 ? Color.parseColor("#3E97F3") : Color.parseColor("#CACACA"));
        return convertView;
    }

    private static class Holder {
        final LinearLayout root;
        final ImageView image;
        final TextView title;
        final TextView subTitle;
        final TextView button;

        Holder(Context context) {
            float density = context.getResources().getDisplayMetrics().density;
            // dp to pixels, truncated: 8 dp at density 1.5 gives 12 px.
            int pad = (int) (8 * density);
            root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setGravity(Gravity.CENTER_HORIZONTAL);
            root.setPadding(pad, pad, pad, pad);
            image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            int size = (int) (80 * density);
            root.addView(image, new LinearLayout.LayoutParams(size, size));
            title = text(context, 14, "#222222");
            subTitle = text(context, 12, "#999999");
            button = text(context, 13, "#3E97F3");
            root.addView(title);
            root.addView(subTitle);
            root.addView(button);
        }

        /**
         * Sizes are in sp, so text follows the user's font scale; long text stays on one line and
         * is cut with an ellipsis at the end.
         */
        private static TextView text(Context context, int sp, String color) {
            TextView view = new TextView(context);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
            view.setTextColor(Color.parseColor(color));
            view.setGravity(Gravity.CENTER);
            view.setSingleLine(true);
            view.setEllipsize(TextUtils.TruncateAt.END);
            return view;
        }
    }
}
