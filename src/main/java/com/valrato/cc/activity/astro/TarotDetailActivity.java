/*
 * Shows the written reading for a tarot spread whose cards are described by the dataUrl intent
 * extra, with one text line per drawn card. initViews asks TarotHelper for either three cards or
 * one card depending on that string and fills the text views, while TarotView is given the same
 * string. The activity stays registered on the event bus from creation to onDestroy, so a card
 * event posted to the bus opens TarotItemDetailActivity. The ask button forwards the spread to one
 * of two posting screens, and the share button renders the detail layout into an image and shares
 * it.
 */
package com.valrato.cc.activity.astro;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrato.cc.activity.community.CommunityPostingActivity;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.cecehelper.EventBusHelper;
import com.valrato.cc.cecehelper.TarotHelper;
import com.valrato.cc.share.ShareBuilder;
import com.valrato.cc.share.ShareType;
import com.valrato.cc.model.ShareInfo;
import com.valrato.cc.model.TarotModel;
import com.valrato.cc.mvp.responder.ResponderPostingActivity;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.BitmapUtil;
import com.valrato.cc.util.LogUtil;
import com.valrato.cc.view.TarotView;
import com.valrato.cc5.R;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 塔罗牌解释界面
 */
public class TarotDetailActivity extends BaseActivity implements View.OnClickListener
{
    private TarotView      tarotView;
    private TextView       detailText1, detailText2, detailText3;
    private ImageView      askButton;
    private LinearLayout   detailLayout;
    private LinearLayout   shareButton;
    /**
     * Spread descriptor from the launching intent; it drives both the card view and the text
     * lookup, and it is passed on unchanged to the posting screens.
     */
    private String         dataUrl;

    @Override
    public void onCreate(
            Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tarot_detail);
        initViews();
        bindListeners();
    }

    private void initViews()
    {
        textView = (TextView) findViewById(R.id.tv_app_title);
        textView.setText("详细解释");
        tarotView = (TarotView) findViewById(R.id.tv_tarot);
        detailText1 = (TextView) findViewById(R.id.tv_detail_1);
        detailText2 = (TextView) findViewById(R.id.tv_detail_2);
        detailText3 = (TextView) findViewById(R.id.tv_detail_3);
        askButton = (ImageView) findViewById(R.id.tv_tarot_ask);
        shareButton = (LinearLayout) findViewById(R.id.iv_app_add);
        detailLayout = (LinearLayout) findViewById(R.id.ll_tarot_detail);
        // The caller must supply this extra, because the contains checks below dereference it.
        dataUrl = getIntent().getStringExtra("dataUrl");
        LogUtil.d("tarot", "data: " + dataUrl);
        tarotView.setDataUrl(dataUrl);
        // The three check comes first, so a string containing both markers is treated as a
        // three-card spread; a string with neither leaves all three text views as the layout
        // defines them.
        if (dataUrl.contains("three"))
        {
            // The list is read at indices 0 to 2 only, so it must hold at least three cards; any
            // further entries are ignored.
            List<TarotModel> tarotModelList = TarotHelper.getInstance().getTarotList(dataUrl);
            // A rotate of 0 means upright and shows the front meaning; any other value shows the
            // back meaning with the reversed tag, e.g. rotate 1 gives "name[逆位]：back".
            if (tarotModelList.get(0).getRotate() == 0)
            {
                detailText1.setText(tarotModelList.get(0).getShortName() + "：" + tarotModelList.get(0)
                        .getFront());/*正位*/
            } else
            {
                detailText1.setText(
                        tarotModelList.get(0).getShortName() + "[逆位]：" + tarotModelList.get(0).getBack());/*逆位*/
            }
            if (tarotModelList.get(1).getRotate() == 0)
            {
                detailText2.setText(tarotModelList.get(1).getShortName() + "：" + tarotModelList.get(1)
                        .getFront());/*正位*/
            } else
            {
                detailText2.setText(
                        tarotModelList.get(1).getShortName() + "[逆位]：" + tarotModelList.get(1).getBack());/*逆位*/
            }
            if (tarotModelList.get(2).getRotate() == 0)
            {
                detailText3.setText(tarotModelList.get(2).getShortName() + "：" + tarotModelList.get(2)
                        .getFront());/*正位*/
            } else
            {
                detailText3.setText(
                        tarotModelList.get(2).getShortName() + "[逆位]：" + tarotModelList.get(2).getBack());/*逆位*/
            }
        } else if (dataUrl.contains("single"))
        {
            TarotModel tarotModel = TarotHelper.getInstance().getTarotSingle(dataUrl);
            LogUtil.d("tarot", "single: " + tarotModel.toString());
            if (tarotModel.getRotate() == 0)
            {
                detailText1.setText(tarotModel.getShortName() + "：" + tarotModel.getFront());/*正位*/
            } else
            {
                detailText1.setText(tarotModel.getShortName() + "[逆位]：" + tarotModel.getBack());/*逆位*/
            }
            // A single card uses only the first line, so the other two are removed from the layout
            // rather than left blank.
            detailText2.setVisibility(View.GONE);
            detailText3.setVisibility(View.GONE);
        }
        // Registered here and released only in onDestroy, so card events are still received while
        // this screen is paused behind another.
        EventBusHelper.register(this);
        shareButton.setVisibility(View.VISIBLE);
    }

    private void bindListeners()
    {
        askButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
    }

    /**
     * Opens the single-card detail for whichever TarotModel is posted; delivery is forced onto the
     * main thread because it starts an activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTarotClickEvent(TarotModel tarot)
    {
        //这里接受的是 TarotModel 的对象
        EventBusHelper.whichRecive(getClass().toString());
        Intent intent = new Intent(this, TarotItemDetailActivity.class);
        intent.putExtra("tarot", tarot);
        ActivityUtil.startActivitySlideScale(TarotDetailActivity.this, intent);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Closes any dialog the base class may still be showing, both when the screen returns and
        // when it leaves.
        dismissDialog();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        dismissDialog();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.tv_tarot_ask:
            // TextUtils.equals tolerates a null extra, so a missing or different from value takes
            // the responder path. Both targets receive the same extras, with dataUrl sent twice
            // under the keys dataUrl and tarotText.
            if (TextUtils.equals(getIntent().getStringExtra("from"), "comm"))
            {
                Intent postIntent = new Intent(this, CommunityPostingActivity.class);
                postIntent.putExtra("groupId", "tarot");
                postIntent.putExtra("dataUrl", dataUrl);
                postIntent.putExtra("tarotText", dataUrl);
                postIntent.putExtra("title", getIntent().getStringExtra("title"));
                postIntent.putExtra("from", getIntent().getStringExtra("from"));
                ActivityUtil.startActivitySlideInRight(TarotDetailActivity.this, postIntent);
            } else
            {
                Intent postIntent = new Intent(this, ResponderPostingActivity.class);
                postIntent.putExtra("groupId", "tarot");
                postIntent.putExtra("dataUrl", dataUrl);
                postIntent.putExtra("tarotText", dataUrl);
                postIntent.putExtra("title", getIntent().getStringExtra("title"));
                postIntent.putExtra("from", getIntent().getStringExtra("from"));
                ActivityUtil.startActivitySlideInRight(TarotDetailActivity.this, postIntent);
            }
            break;
        case R.id.iv_app_add:
            share();
            break;
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        EventBusHelper.unregister(this);
    }

    private void share()
    {
        // Captures the ll_tarot_detail layout and combines it with the download sign and share
        // title drawables.
        shareTarot(R.drawable.sign_download, R.drawable.page_share_title, R.id.ll_tarot_detail);
    }

    private void shareTarot(
            int resId,
            int titleId,
            int constantId)
    {

        ShareInfo shareInfo = new ShareInfo();
        // Renders the view with the given id into a bitmap, which becomes the main part of the
        // composite.
        Bitmap newmap = BitmapUtil.getRootBitmap(this, constantId);
        // The composite is built twice from the same inputs: this copy is saved under the name
        // TarotShare and recorded as the icon of shareInfo, while the second copy is passed to
        // ShareBuilder as the shared image.
        shareInfo.setShareIcon(
                BitmapUtil.saveBitmap(this, BitmapUtil.mergeBitmap(this, newmap, BitmapFactory.decodeResource(getResources(), resId), BitmapFactory.decodeResource(getResources(), titleId)), "TarotShare"));

        new ShareBuilder(currentActivity).setShareType(ShareType.IMAGE).withImage(
                BitmapUtil.mergeBitmap(this, BitmapUtil.getRootBitmap(this, constantId), BitmapFactory.decodeResource(getResources(), resId), BitmapFactory.decodeResource(getResources(), titleId))).commonShare();
        // Closes any dialog left open once the share request has been handed to ShareBuilder.
        dismissDialog();
    }
}
