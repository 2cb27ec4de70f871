/*
 * Shows a sign-in result page whose content comes entirely from intent extras. initScreen binds a
 * winning panel and a non-winning panel and attaches listeners. handleIntent then uses the "type"
 * extra to show one panel and load remote images into it. The non-winning panel shares a snapshot
 * of itself to four platforms. The winning button checks login and profile state before opening
 * the stored url.
 */
package com.valrato.cc.mvp.usersign;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.activity.account.UserLoginForWxActivity;
import com.valrato.cc.activity.astro.AddDocActivity;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.cecehelper.PageRouter;
import com.valrato.cc.cecehelper.ImageLoader;
import com.valrato.cc.share.ShareBuilder;
import com.valrato.cc.share.SharePlatform;
import com.valrato.cc.share.ShareType;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.util.BitmapUtil;
import com.valrato.cc.util.LogUtil;
import com.valrato.cc.utils.LoginChecker;
import com.valrato.cc.view.MessageDialog;
import com.valrato.cc5.R;

public class UserSignActivity2 extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "UserSignActivity2";
    private LinearLayout winLayout;
    private LinearLayout noWinLayout;

    private ImageView noWinCloseButton;
    private ImageView winCloseButton;
    private ImageView shareCircleButton;
    private ImageView shareWeixinButton;
    private ImageView shareQqButton;
    private ImageView shareWeiboButton;
    private ImageView noWinImage;
    private ImageView winImage;
    private ImageView noWinTitle;
    private ImageView winTitle;
    private ImageView hourImage;

    private Button winButton;
    /**
     * Set from the "url" extra in handleIntent and read by the win button. When it is null or
     * empty, the button does nothing once the login and profile checks pass.
     */
    private String shareUrl;
    private TextView signText;

    /**
     * Kept in a field so the listeners created together with it can dismiss it; each call to
     * showConfirmDialog replaces it.
     */
    private MessageDialog confirmDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs after super.onCreate, which is expected to call initScreen and bind the views.
        // handleIntent reads those fields, so calling it earlier would hit null views.
        handleIntent();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_sign2;
    }

    @Override
    protected void onStatusBarReady() {

    }

    @Override
    protected int getStatusBarMode() {
        return STATUS_BAR_TRANSLUCENT;
    }

    @Override
    protected void initScreen() {
        // Views must be bound before initListeners runs, since it sets listeners on those fields.
        super.initScreen();
        initWinViews();
        initNoWinViews();
        initListeners();
    }

    private void initWinViews() {
        winLayout = (LinearLayout) findViewById(R.id.ll_sign_win);
        winCloseButton = (ImageView) findViewById(R.id.iv_sign_win_close);
        winImage = (ImageView) findViewById(R.id.iv_sign_win_image);
        winTitle = (ImageView) findViewById(R.id.iv_sign_win_title);
        hourImage= (ImageView) findViewById(R.id.iv_sign_hour_image);
        winButton = (Button) findViewById(R.id.bt_sign_win);
    }

    private void initNoWinViews() {
        noWinLayout = (LinearLayout) findViewById(R.id.ll_sign_nowin);
        noWinCloseButton = (ImageView) findViewById(R.id.iv_sign_nowin_close);
        noWinImage = (ImageView) findViewById(R.id.iv_sign_nowin_image);
        noWinTitle = (ImageView) findViewById(R.id.iv_sign_nowin_title);
        signText = (TextView) findViewById(R.id.tv_sign_text);
        shareCircleButton = (ImageView) findViewById(R.id.iv_sign_share_circle);
        shareWeixinButton = (ImageView) findViewById(R.id.iv_sign_share_weixin);
        shareQqButton = (ImageView) findViewById(R.id.iv_sign_share_qq);
        shareWeiboButton = (ImageView) findViewById(R.id.iv_sign_share_weibo);
    }

    private void handleIntent(){
        String imageUrl = getIntent().getStringExtra("imageUrl");
        String titleImage = getIntent().getStringExtra("titleImage");
        String text=getIntent().getStringExtra("text");
        String hourImageUrl = getIntent().getStringExtra("hourUrl");
        shareUrl = getIntent().getStringExtra("url");
        // A missing "type" gives -1 and takes the final branch, like any value other than 0 or 10.
        // For example, type 0 shows the non-winning panel with its text, type 10 shows the winning
        // panel with the hour image hidden, and type 5 shows the winning panel with the hour image
        // left visible.
        int type = getIntent().getIntExtra("type", -1);

        LogUtil.d(TAG, "imageUrl: ----- " + imageUrl + " ----- " + type);

        if(type == 0){
            noWinLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(noWinLayout, View.VISIBLE);
            winLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(winLayout, View.GONE);
            ImageLoader.showImage(noWinImage,imageUrl);
            ImageLoader.showImage(noWinTitle,titleImage);
            signText.setText(text);
        }else if(type == 10){
            noWinLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(noWinLayout, View.GONE);
            winLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(winLayout, View.VISIBLE);
            // Hidden only for type 10; the image is still loaded into it below, so it simply stays
            // invisible.
            hourImage.setVisibility(View.GONE);
            ImageLoader.showImage(winTitle,titleImage);
            ImageLoader.showImage(winImage,imageUrl);
            ImageLoader.showImage(hourImage,hourImageUrl);
        }else{
            noWinLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(noWinLayout, View.GONE);
            winLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(winLayout, View.VISIBLE);
            ImageLoader.showImage(winTitle,titleImage);
            ImageLoader.showImage(winImage,imageUrl);
            ImageLoader.showImage(hourImage,hourImageUrl);
        }

    }

    private void initListeners(){
        noWinCloseButton.setOnClickListener(this);
        winCloseButton.setOnClickListener(this);
        winButton.setOnClickListener(this);
        shareCircleButton.setOnClickListener(this);
        shareWeixinButton.setOnClickListener(this);
        shareQqButton.setOnClickListener(this);
        shareWeiboButton.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        int resId = v.getId();
        switch (resId){
            case R.id.iv_sign_share_weixin:
                share(SharePlatform.WEIXIN);
                break;
            case R.id.iv_sign_share_circle:
                share(SharePlatform.WEIXIN_CIRCLE);
                break;
            case R.id.iv_sign_share_qq:
                share(SharePlatform.QQ);
                break;
            case R.id.iv_sign_share_weibo:

                // Only Weibo checks first that the app is installed, showing a toast and returning
                // if it is not; the other platforms share without that check.
                if (!LoginChecker.isWeiboInstalled(currentActivity)) {
                    ToastUtil.show(currentActivity, "您尚未安装微博");
                    return;
                }
                share(SharePlatform.SINA);
                break;
            case R.id.iv_sign_win_close:
            case R.id.iv_sign_nowin_close:
                finish();
                break;

            case R.id.bt_sign_win:
                // There are three outcomes. Not logged in opens login, and logged in without a
                // profile asks to add one. Otherwise the screen closes and routes to shareUrl when
                // it is non-empty; if the url is empty, nothing happens.
                int loginCode = LoginChecker.checkLoginAndItem();
                if (loginCode == LoginChecker.NOT_LOGGED_IN) {
                    //登陆
                    ActivityUtil.startActivitySlideInRight(this, UserLoginForWxActivity.class);
                } else if (loginCode == LoginChecker.NO_PROFILE) {
                    //添加档案
                    showConfirmDialog("添加档案后全部测试任意玩");
                } else if (!TextUtils.isEmpty(shareUrl)) {
                    finish();
                    PageRouter.goUrl(this,shareUrl);
                }
                break;
        }
    }

    private void share(SharePlatform platform){

        ShareBuilder builder = new ShareBuilder(currentActivity);
        // The shared image is the rendered rl_sign_nowin view merged with the sign_download
        // drawable, so it captures whatever the non-winning panel currently shows, whichever
        // platform was tapped.
        builder.setShareType(ShareType.IMAGE).withImage(BitmapUtil.mergeBitmap(this, BitmapUtil.getRootBitmap(this, R.id.rl_sign_nowin),
                BitmapFactory.decodeResource(getResources(), R.drawable.sign_download))).setPlatform(platform).commonShare();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Closes any progress dialog each time the screen resumes.
        dismissDialog();
    }

    private void showConfirmDialog(String title) {
        // The positive slot carries the cancel label and only dismisses. The negative slot carries
        // the confirm label, opens profile creation and then dismisses.
        confirmDialog = new MessageDialog(this).setTitle(title).setMessage(null).setPositiveButton("取消", new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                confirmDialog.dismiss();
            }
        }).setNegativeButton("确定", new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                goToAddDoc();
                confirmDialog.dismiss();
            }
        });
        confirmDialog.show();
    }

    private void goToAddDoc() {
        Intent result = new Intent(this, AddDocActivity.class);
        // The profile screen starts in selfMode, and its result returns to this activity under
        // request code 1101.
        result.putExtra("selfMode", true);
        ActivityUtil.startActivityForResultSlideInRight(this, result, 1101);
    }

    @Override
    public void finish() {
        super.finish();
        // Zero animation ids close the screen without an exit transition.
        overridePendingTransition(0, 0);
    }

}
