package com.valrato.cc.base.recyclerview;

import android.view.View;

import com.valrato.cc.base.recyclerview.listener.AdapterItem;

import java.util.List;

import butterknife.ButterKnife;

/**
 * One row type of a BaseRecyclerAdapter: gives its layout, binds its views once (ButterKnife
 * fields included) and fills them for each item.
 */
public abstract class BaseViewHolderItme<T> implements AdapterItem<T> {

    /** The row's root view, set by bindViews. */
    protected View contentView;

    @Override
    public void bindViews(View root) {
        contentView = root;
        // Binding happens once per row view, so handleData can use the fields for every item that
        // view shows later.
        ButterKnife.bind(this, root);
    }

    /** A partial refresh redraws the whole row unless a row type does better. */
    @Override
    public void changePartOfItem(T item, int position, List<Object> payloads) {
        // View type 0 is passed here, whatever the row's real type is.
        handleData(item, position, 0);
    }
}
