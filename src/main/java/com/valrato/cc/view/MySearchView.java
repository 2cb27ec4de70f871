/*
 * A support-library SearchView that stores the Context it was built with and exposes the search
 * icon, query field and underline plate by looking up the library's own child view ids.
 */
package com.valrato.cc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.valrato.cc5.R;

public class MySearchView extends android.support.v7.widget.SearchView {


    /**
     * Set by every constructor through storeContext.
     */
    Context context;


    public MySearchView(Context context) {
        super(context);
        storeContext(context);
    }

    public MySearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        storeContext(context);
    }

    public MySearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        storeContext(context);
    }

    private void storeContext(Context context) {
        this.context = context;

    }

    /**
     * Each getter runs findViewById on this view's subtree, so it returns null if the inflated
     * layout lacks that id.
     */
    public ImageView getSearchIconView() {
        return (ImageView) findViewById(R.id.search_mag_icon);
    }

    public EditText getSearchEditText() {
        return (EditText) findViewById(R.id.search_src_text);
    }

    public View getUnderlineView() {
        return findViewById(R.id.search_plate);
    }

}
