/*
 * Shows one tarot card in full, read from the serializable tarot extra: its name, keywords, stars,
 * element, description and a card image loaded by the card id. The screen closes itself on the
 * close button and whenever it is paused, and every close plays the same exit animation.
 */
package com.valrato.cc.activity.astro;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.socks.library.KLog;
import com.valrato.cc.api.UrlBuilder;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.cecehelper.ItemDbHelper;
import com.valrato.cc.model.TarotModel;
import com.valrato.cc5.R;

/**
 * 塔罗牌具体
 */
public class TarotItemDetailActivity extends BaseActivity implements View.OnClickListener
{
    private static final String TAG = "TarotItemDetailActivity6";
    private ImageView        closeButton, tarotImage;
    private TextView         nameView, keywordsView, starsView, elementView, descriptionView, starsView2;
    /**
     * Image loader from ItemDbHelper, created with the page_tarot_img_wuwanglou drawable, that
     * fills the card image from its URL.
     */
    private BitmapUtils     imageLoader;

    @Override
    public void onCreate(
            Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tarot_item_detail);
        initViews();
        initListeners();
    }

    private void initViews()
    {
        closeButton = (ImageView) findViewById(R.id.iv_close);
        tarotImage = (ImageView) findViewById(R.id.iv_tarot_img);
        nameView = (TextView) findViewById(R.id.tv_tarot_name);
        keywordsView = (TextView) findViewById(R.id.tv_tarot_keywords);
        starsView = (TextView) findViewById(R.id.tv_tarot_stars);
        elementView = (TextView) findViewById(R.id.tv_tarot_element);
        descriptionView = (TextView) findViewById(R.id.tv_tarot_description);
        starsView2 = (TextView) findViewById(R.id.tv_tarot_stars2);
        // The extra must be present and be a TarotModel, because the cast and the log call
        // dereference it.
        TarotModel model = (TarotModel) getIntent().getSerializableExtra("tarot");
        KLog.d(TAG, model.toString());
        nameView.setText(model.getName());
        keywordsView.setText(model.getKeywords());
        imageLoader = ItemDbHelper.getBitmapUtils(this, R.drawable.page_tarot_img_wuwanglou);
        // Both star views hide when the stars text is empty or a lone double-quote character; the
        // text is still set below either way.
        if (!TextUtils.isEmpty(model.getStars()) && !TextUtils.equals("\"", model.getStars()))
        {
            starsView.setVisibility(View.VISIBLE);
            starsView2.setVisibility(View.VISIBLE);
        } else
        {
            starsView.setVisibility(View.GONE);
            starsView2.setVisibility(View.GONE);
        }
        starsView.setText(model.getStars());
        elementView.setText(model.getElement());
        descriptionView.setText(model.getDescription());
        // The image URL is built from the card id alone.
        imageLoader.display(tarotImage, UrlBuilder.getQiniuTarotIcon(model.getId()));
    }

    private void initListeners()
    {
        closeButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.iv_close:
            finish();
            break;
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Leaving the screen for any reason closes it, so returning to the app lands on the
        // previous screen.
        this.finish();
    }

    @Override
    public void finish()
    {
        super.finish();
        // Overriding finish applies the exit animation to every close path, including the one in
        // onPause.
        overridePendingTransition(0, R.anim.slide_in_scale_small);
    }
}
