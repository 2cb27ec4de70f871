package com.valrato.cc.imageselector.engine.impl;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Loads the picker's pictures (a local path or a web address) into an image view with Glide.
 */
public class ImageEngine {

    public void loadImage(Context context, ImageView imageView, String path) {
        // Glide.with(context) ties the load to that context's lifecycle.
        Glide.with(context).load(path).into(imageView);
    }
}
