/*
 * Base adapter for single-choice lists that reuses row views. getView creates a row through
 * createView only when no recycled view is given, applies the optional minimum height and divider
 * margin once, and then calls bindView every time. Subclasses supply createView and bindView and
 * may override the two sizing hooks. A negative return, the default -1, skips that setting.
 */
package com.meizu.flyme.indpay.process.pay.widget.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 单选列表适配器
 */
public abstract class SingleChoiceBaseAdapter<T, V extends ListItemView> extends BaseAdapter {

    protected Context context;
    protected List<T> items;

    protected SingleChoiceBaseAdapter(Context context,List<T> items){
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the element from items.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListItemView item = null;
        if (convertView == null) {
            item = createView(context);
            if (getItemMinHeight() >= 0){
                item.setItemMinHeight(getItemMinHeight());
            }
            if (getDividerPaddingLeft() >= 0){
                item.setDividerPaddingLeft(getDividerPaddingLeft());
            }
            convertView = item;
        } else {
            // Unchecked cast: a recycled view is assumed to be one this adapter created, so it
            // already carries its sizing.
            item = (V) convertView;
        }
        bindView(position, (V) item);
        return convertView;
    }

    protected abstract void bindView(int position, V item);

    protected abstract V createView(Context context);

    protected int getItemMinHeight(){
        return -1;
    };

    protected int getDividerPaddingLeft(){
        return -1;
    };

}
