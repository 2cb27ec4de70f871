/*
 * Serves the same report list to both a ListView and a RecyclerView. Positions are shifted by
 * headerCount, so with a header set, position 0 is the header and report i sits at position i + 1.
 * Both paths fill report rows through the shared bind, which sets the text, picture, lock and
 * click. setData and addHeaderView go through changed. changed notifies the RecyclerView observers
 * and the DataSetObserver list that a ListView registers.
 */
package com.valrato.cc.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valrato.cc.cecehelper.ImageLoader;
import com.valrato.cc.cecehelper.PageRouter;
import com.valrato.cc.model.AstroDetail;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Report rows (title, text, picture, lock for locked ones); a tap opens the report's page. Serves
 * both a ListView (as a ListAdapter) and a RecyclerView; an added header view is the first row.
 */
public class AstroReportAdapter extends RecyclerView.Adapter<AstroReportAdapter.Holder> implements ListAdapter {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_REPORT = 1;

    private final Context context;
    private List<AstroDetail> items = new ArrayList<>();
    private View headerView;
    /**
     * ListView observers, kept here because RecyclerView.Adapter keeps only its own kind.
     */
    private final List<DataSetObserver> observers = new ArrayList<>();

    public AstroReportAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<AstroDetail> items) {
        this.items = items == null ? new ArrayList<AstroDetail>() : items;
        changed();
    }

    public void addHeaderView(View headerView) {
        this.headerView = headerView;
        changed();
    }

    private void changed() {
        notifyDataSetChanged();
        // Iterates over a copy, so an observer that unregisters inside onChanged does not break
        // the loop.
        for (DataSetObserver observer : new ArrayList<>(observers)) {
            observer.onChanged();
        }
    }

    /**
     * At most one header: 1 when headerView is set, else 0.
     */
    private int headerCount() {
        return headerView == null ? 0 : 1;
    }

    // ---------------------------------------------------------------- both

    @Override
    public int getItemViewType(int position) {
        return position < headerCount() ? TYPE_HEADER : TYPE_REPORT;
    }

    private void bind(View view, final AstroDetail item) {
        ((TextView) view.findViewById(R.id.tv_report_title)).setText(item.getTitle());
        ((TextView) view.findViewById(R.id.tv_report_detail)).setText(item.getDetail());
        ImageView icon = (ImageView) view.findViewById(R.id.iv_report_icon);
        // A report with an image url loads it through ImageLoader; one without clears the
        // ImageView, so a recycled row drops the previous picture.
        if (!TextUtils.isEmpty(item.getImageUrl())) {
            ImageLoader.showImage(icon, item.getImageUrl());
        } else {
            // Also cancels a load still running for the report this row showed before.
            Glide.with(icon).clear(icon);
        }
        // Only the exact string "1" shows the lock.
        view.findViewById(R.id.iv_report_lock).setVisibility("1".equals(item.getLocked()) ? View.VISIBLE : View.GONE);
        // A new listener is set per bind, so a recycled row opens its current report.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageRouter.go(context, item.getUrl(), item.getTitle());
            }
        });
    }

    // ---------------------------------------------------------------- RecyclerView

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The header row wraps the very headerView instance, so that view can belong to only one
        // holder at a time.
        if (viewType == TYPE_HEADER) {
            return new Holder(headerView);
        }
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_astro_report, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        if (getItemViewType(position) == TYPE_REPORT) {
            // Example: with a header, position 3 binds items.get(2); the header row itself is left
            // as it is.
            bind(holder.itemView, items.get(position - headerCount()));
        }
    }

    @Override
    public int getItemCount() {
        return items.size() + headerCount();
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View view) {
            super(view);
        }
    }

    // ---------------------------------------------------------------- ListView

    @Override
    public int getCount() {
        return getItemCount();
    }

    @Override
    public Object getItem(int position) {
        // The header's item is null; report positions are shifted just as in onBindViewHolder.
        return position < headerCount() ? null : items.get(position - headerCount());
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // The header is returned as it is, ignoring the recycled view passed in.
        if (getItemViewType(position) == TYPE_HEADER) {
            return headerView;
        }
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_astro_report, parent, false);
        }
        bind(view, items.get(position - headerCount()));
        return view;
    }

    @Override
    public int getViewTypeCount() {
        // Two types, matching TYPE_HEADER 0 and TYPE_REPORT 1; a ListView needs every type to be
        // below this count.
        return 2;
    }

    @Override
    public boolean isEmpty() {
        // The header counts as a row, so a list holding only a header is not empty.
        return getCount() == 0;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // With a header present, not every row is enabled, because the header row cannot be
        // clicked in the ListView.
        return headerView == null;
    }

    @Override
    public boolean isEnabled(int position) {
        return position >= headerCount();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observers.remove(observer);
    }
}
