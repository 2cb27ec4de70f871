package com.meizu.flyme.indpay.process.pay.widget.list;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A row of the SDK's single-choice lists; the adapter sets its minimum height and divider indent.
 */
public abstract class ListItemView extends LinearLayout {

    /**
     * Only the three-argument constructor exists here, so a subclass inflated from XML needs its
     * own two-argument one.
     */
    public ListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public abstract void setItemMinHeight(int minHeight);

    public abstract void setDividerPaddingLeft(int paddingLeft);
}
