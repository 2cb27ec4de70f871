/*
 * Adapts a list to a RecyclerView by laying adapter positions out as headers first, then list
 * items, then an optional footer, and converts between adapter and list positions at each step.
 * Header and footer slots get view types from 100000 upward and 200000, so onCreateViewHolder
 * gives them an empty FrameLayout, and bind puts the current view into it. Item slots get a holder
 * that carries the row object made by setItme. Every data change calls notifyDataSetChanged,
 * except notifyItemChange, which shifts the list position past the headers.
 */
package com.valrato.cc.base.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.valrato.cc.base.recyclerview.listener.OnRecyclerItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list of T whose rows come from setItme(viewType). Header views sit
 * above the rows and one optional footer below them; positions given to and taken from callers
 * (getItem, add, remove, notifyItemChange, item clicks) are list positions, without the headers.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseRecyclerAdapter.ItemHolder> {

    /**
     * Header types are 100000 plus the header's index, so each header has its own type; types
     * returned by getItemType must stay below 100000, or onCreateViewHolder treats them as header
     * or footer containers.
     */
    private static final int TYPE_HEADER = 100000;
    private static final int TYPE_FOOTER = 200000;

    protected Context context;
    private List<T> data;
    private final List<View> headerViews = new ArrayList<>();
    private View footerView;
    private OnRecyclerItemClickListener itemClickListener;

    public BaseRecyclerAdapter(Context context, List<T> data) {
        this.context = context;
        // A null list becomes an empty ArrayList, so getItemCount and bind never meet null.
        this.data = data == null ? new ArrayList<T>() : data;
    }

    /** The row type for a view type; the type is 0 unless getItemType says otherwise. */
    public abstract BaseViewHolderItme<T> setItme(int viewType);

    /** The view type of the item at a list position. */
    protected int getItemType(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Example with two headers, three items and a footer: positions 0 and 1 give 100000 and
        // 100001, positions 2 to 4 give getItemType(0) to getItemType(2), and position 5 gives
        // TYPE_FOOTER.
        if (position < headerViews.size()) {
            return TYPE_HEADER + position;
        }
        int index = position - headerViews.size();
        if (index >= data.size()) {
            return TYPE_FOOTER;
        }
        return getItemType(index);
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType >= TYPE_HEADER) {
            // Headers and the footer sit in a container that takes the current view at bind time.
            FrameLayout container = new FrameLayout(parent.getContext());
            container.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return new ItemHolder(container, null);
        }
        // Each holder gets a fresh row object, so bindViews and initItemView run once per holder
        // here, while handleData runs on every bind.
        BaseViewHolderItme<T> item = setItme(viewType);
        View view = LayoutInflater.from(parent.getContext()).inflate(item.getContentViewId(), parent, false);
        item.bindViews(view);
        item.initItemView();
        final ItemHolder holder = new ItemHolder(view, item);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time because a holder is reused for other rows;
                // subtracting the headers gives the list position, and NO_POSITION (-1) or a
                // footer click fails the range check.
                int position = holder.getAdapterPosition() - headerViews.size();
                if (itemClickListener != null && position >= 0 && position < data.size()) {
                    itemClickListener.onItemClick(v, position);
                }
            }
        });
        return holder;
    }

    /**
     * A view can have only one parent, so a header or footer still held by an older container is
     * removed from it first.
     */
    private static View detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        bind(holder, position, null);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position, List<Object> payloads) {
        bind(holder, position, payloads);
    }

    @SuppressWarnings("unchecked")
    private void bind(ItemHolder holder, int position, List<Object> payloads) {
        // Header and footer holders carry no row object; positions below the header count pick
        // that header, and any other position picks the footer.
        if (holder.item == null) {
            View view = position < headerViews.size() ? headerViews.get(position) : footerView;
            FrameLayout container = (FrameLayout) holder.itemView;
            // The view is swapped only when the container holds a different one, so rebinding the
            // same slot leaves it in place.
            if (view != null && (container.getChildCount() == 0 || container.getChildAt(0) != view)) {
                container.removeAllViews();
                container.addView(detach(view));
            }
            return;
        }
        int index = position - headerViews.size();
        BaseViewHolderItme<T> item = (BaseViewHolderItme<T>) holder.item;
        // A bind with payloads, from notifyItemChange(position, payload), goes to changePartOfItem
        // instead of a full handleData.
        if (payloads == null || payloads.isEmpty()) {
            item.handleData(data.get(index), index, holder.getItemViewType());
        } else {
            item.changePartOfItem(data.get(index), index, payloads);
        }
    }

    @Override
    public int getItemCount() {
        // Two headers, three items and a footer give 2 + 3 + 1 = 6.
        return headerViews.size() + data.size() + (footerView == null ? 0 : 1);
    }

    /** The number of list items, headers and footer not counted. */
    public int getCount() {
        return data.size();
    }

    public int getHeaderViewCount() {
        return headerViews.size();
    }

    public void addHeaderView(View view) {
        // A view already among the headers is ignored, so one view never takes two slots.
        if (view != null && !headerViews.contains(view)) {
            headerViews.add(view);
            notifyDataSetChanged();
        }
    }

    /** Shows the view below the rows in place of any earlier footer; null removes the footer. */
    public void addFooterView(View view) {
        if (footerView == view) {
            return;
        }
        footerView = view;
        notifyDataSetChanged();
    }

    public List<T> getData() {
        return data;
    }

    public T getItem(int position) {
        return data.get(position);
    }

    public void setData(List<T> list) {
        data = list == null ? new ArrayList<T>() : list;
        notifyDataSetChanged();
    }

    public void addAll(List<T> list) {
        if (list != null) {
            data.addAll(list);
            notifyDataSetChanged();
        }
    }

    public void add(T item) {
        data.add(item);
        notifyDataSetChanged();
    }

    public void add(int position, T item) {
        data.add(position, item);
        notifyDataSetChanged();
    }

    public void remove(int position) {
        if (position >= 0 && position < data.size()) {
            data.remove(position);
            notifyDataSetChanged();
        }
    }

    public void notifyItemChange(int position) {
        // RecyclerView refreshes by adapter position, so the header count is added: with two
        // headers, list position 0 refreshes adapter position 2.
        notifyItemChanged(position + headerViews.size());
    }

    /** Refreshes one row with a payload, which the row type's changePartOfItem receives. */
    public void notifyItemChange(int position, Object payload) {
        notifyItemChanged(position + headerViews.size(), payload);
    }

    public void setOnRecyclerItemClickListener(OnRecyclerItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * A null item marks a header or footer container, which bind checks first.
     */
    static class ItemHolder extends RecyclerView.ViewHolder {
        final BaseViewHolderItme<?> item;

        ItemHolder(View itemView, BaseViewHolderItme<?> item) {
            super(itemView);
            this.item = item;
        }
    }
}
