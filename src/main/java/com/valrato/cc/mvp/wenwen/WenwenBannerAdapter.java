/*
 * Shows banner images in a pager that seems endless. The page count is Integer.MAX_VALUE, and each
 * page position is reduced modulo the item count to pick a banner. Each page inflates an image
 * view and fills it from the banner's image URL, or from a built-in drawable when the URL is
 * empty. A tap on the image routes to the banner's jump URL and does nothing when that URL is
 * empty.
 */
package com.valrato.cc.mvp.wenwen;

import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.cecehelper.PageRouter;
import com.valrato.cc.cecehelper.ImageLoader;
import com.valrato.cc.mvp.wenwen.bean.WenwenData;
import com.valrato.cc5.R;

import java.util.List;

/**
 * Banner adapter; pages wrap around the item list.
 */
public class WenwenBannerAdapter extends PagerAdapter {

    BaseActivity activity;
    List<WenwenData.Banner> items;

    public WenwenBannerAdapter(BaseActivity activity, List<WenwenData.Banner> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getCount() {
        // Reported as huge so swiping never reaches an end; instantiateItem maps each position
        // back into the list.
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so identity is the match.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The list must not be empty, since modulo by zero throws. With 3 banners, position 7
        // shows item 7 % 3 = 1.
        position = position % items.size();
        // position is reassigned above, so the click lambda needs this unchanging copy.
        final int finalPosition = position;
        View view = LayoutInflater.from(activity).inflate(R.layout.item_wenwen_banner, container, false);
        ImageView image = (ImageView) view.findViewById(R.id.iv_item_wenwen_banner);

        if (TextUtils.isEmpty(items.get(position).getIamgeUrl())) {
            image.setImageResource(R.drawable.community_banner);
        } else {
            ImageLoader.showImage(image, items.get(position).getIamgeUrl());
        }

        image.setOnClickListener(v -> {

            if (TextUtils.isEmpty(items.get(finalPosition).getJumpUrl())) {
                return;
            }
            PageRouter.goUrl(activity, items.get(finalPosition).getJumpUrl());
        });

        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
    }

}
