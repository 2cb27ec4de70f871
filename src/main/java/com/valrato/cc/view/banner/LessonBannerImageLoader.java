package com.valrato.cc.view.banner;

import android.content.Context;
import android.widget.ImageView;

import com.valrato.cc.cecehelper.ImageLoader;

/**
 * Loads a banner slide's picture (its url) into the slide's image view.
 */
public class LessonBannerImageLoader {

    /**
     * Any path object is shown by its toString(); a null path is passed on as null rather than as
     * the text "null".
     */
    public void displayImage(Context context, Object path, ImageView imageView) {
        ImageLoader.showImage(imageView, path == null ? null : path.toString());
    }
}
