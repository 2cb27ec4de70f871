package com.valrato.cc.util;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The views of one item of the friend circle: the item, its picture frame, the picture, the name
 * on the picture and the sign label below it.
 */
public class CircleItemHolder {

    public final LinearLayout itemLayout;
    public final FrameLayout frameLayout;
    public final ImageView imageView;
    public final TextView nameText;
    public final TextView signText;

    /**
     * Only holds references; the caller passes views already found, in field order.
     */
    public CircleItemHolder(LinearLayout itemLayout, FrameLayout frameLayout, ImageView imageView,
                            TextView nameText, TextView signText) {
        this.itemLayout = itemLayout;
        this.frameLayout = frameLayout;
        this.imageView = imageView;
        this.nameText = nameText;
        this.signText = signText;
    }
}
