/*
 * Builds its whole screen in code: a black ViewPager whose pages are ImageViews, each loaded by
 * ImageEngine from one comma-separated entry of the extra, with surrounding spaces trimmed. The
 * pager creates and removes pages as the user swipes, and the adapter only reads the images array
 * filled in onCreate. finish is overridden so the screen closes with no transition animation.
 */
package com.valrato.cc.imageselector.internal.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valrato.cc.imageselector.engine.impl.ImageEngine;

/**
 * Full-screen pictures to swipe through. Extras: "imageUrl" = the pictures (paths or addresses)
 * joined by commas, "nowPosition" = the one shown first. A tap closes the screen.
 */
public class ImagePreviewActivity extends Activity {
    private String[] images;
    private final ImageEngine engine = new ImageEngine();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String joined = getIntent().getStringExtra("imageUrl");
        // A missing or empty extra gives no pages. Example: "a.jpg, b.jpg" splits into "a.jpg" and
        // " b.jpg", and the space is trimmed when the page loads; trailing empty entries are
        // dropped by split.
        images = TextUtils.isEmpty(joined) ? new String[0] : joined.split(",");
        ViewPager pager = new ViewPager(this);
        pager.setBackgroundColor(Color.BLACK);
        pager.setAdapter(new PreviewAdapter());
        // Set after the adapter so the pager has pages to move to; ViewPager clamps a position
        // outside the range to the nearest page.
        pager.setCurrentItem(getIntent().getIntExtra("nowPosition", 0));
        setContentView(pager);
    }

    @Override
    public void finish() {
        super.finish();
        // Zero for both animations removes the closing transition; it has to follow super.finish
        // to apply to this exit.
        overridePendingTransition(0, 0);
    }

    private class PreviewAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return images.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page object handed back by instantiateItem is the view itself, so identity is
            // the match.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(ImagePreviewActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Each page loads its picture when the pager creates it, not all at once.
            engine.loadImage(ImagePreviewActivity.this, imageView, images[position].trim());
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same ImageView that instantiateItem added and returned.
            container.removeView((View) object);
        }
    }
}
