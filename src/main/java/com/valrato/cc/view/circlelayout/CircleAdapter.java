package com.valrato.cc.view.circlelayout;

import android.widget.ImageView;

/**
 * What CircleLayout3 shows in each of its slots, a page of slots at a time.
 */
public interface CircleAdapter {

    /** 0 shows the name with a sign tag, other modes show the name alone. */
    int getMode(int position);

    /** Puts the slot's picture into the image view. */
    void showImage(ImageView imageView, int position);

    /** The slot's name; null for an empty slot. */
    String getName(int position);

    /** "mood|sign" for the slot, e.g. "开心|Leo", or "" when there is none. */
    String getMood(int position);

    /** The record shown in the slot; null for an empty slot. */
    Object getData(int position);

    /** Turns to the next page of slots; false when already on the last one. */
    boolean addP();

    /** Turns to the previous page of slots; false when already on the first one. */
    boolean minusP();
}
