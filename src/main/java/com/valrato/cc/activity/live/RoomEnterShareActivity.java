/*
 * Shares a live room to WeChat, WeChat Moments or Weibo, using one of two layouts picked by the
 * "type" extra. A platform tap first fetches the room's share title, text, image and url from the
 * server through shareRoom, then builds a ShareBuilder from them. When the sharing library reports
 * success, shareCallback reports the share to the server through afterShareRoom with the
 * "preLiveId" extra. With type 0 that ends the screen with result code 1002; with type 1 the
 * screen stays open and shows the shared marker image.
 */
package com.valrato.cc.activity.live;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.share.ShareBuilder;
import com.valrato.cc.share.SharePlatform;
import com.valrato.cc.share.ShareType;
import com.valrato.cc.share.callback.ShareCallback;
import com.valrato.cc.util.LogUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.utils.LoginChecker;
import com.valrato.cc5.R;

import org.json.JSONObject;

public class RoomEnterShareActivity extends BaseActivity implements View.OnClickListener {


    private LinearLayout weixinLayout, circleLayout, weiboLayout;
    private ImageView closeButton, userSharedImage;
    /**
     * Read from the "type" extra, default 0. Value 0 selects the enter-share layout and closing on
     * success. Any other value selects the share-before layout, and type 1 also fills the info
     * rows and shows the marker on success.
     */
    private int type = 0;
    private TextView infoText1, infoText2, infoText3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getIntent().getIntExtra("type", 0);
        if (type == 0)
            setContentView(R.layout.activity_room_enter_share);
        else
            setContentView(R.layout.activity_room_share_before);

        initViews();
        bindListeners();
    }

    private void initViews() {
        closeButton = (ImageView) findViewById(R.id.iv_close);
        weixinLayout = (LinearLayout) findViewById(R.id.ll_share_weixin);
        circleLayout = (LinearLayout) findViewById(R.id.ll_share_circle);
        weiboLayout = (LinearLayout) findViewById(R.id.ll_share_weibo);

        // The info rows and marker are looked up only for type 1, because the share-before layout
        // holds them. Their text comes from the "name", "title" and "time" extras. A missing
        // "herald" extra gives the default -1, which hides the marker.
        if (type == 1) {
            infoText1 = (TextView) findViewById(R.id.tv_info_1);
            infoText2 = (TextView) findViewById(R.id.tv_info_2);
            infoText3 = (TextView) findViewById(R.id.tv_info_3);
            userSharedImage = (ImageView) findViewById(R.id.iv_user_shared);
            infoText1.setText("主播：" + getIntent().getStringExtra("name"));
            infoText2.setText("主题：" + getIntent().getStringExtra("title"));
            infoText3.setText("直播时间：" + getIntent().getStringExtra("time"));
            if (getIntent().getIntExtra("herald", -1) == -1) {
                userSharedImage.setVisibility(View.GONE);
            } else {
                userSharedImage.setVisibility(View.VISIBLE);
            }
        }
    }

    private void bindListeners() {
        closeButton.setOnClickListener(this);
        weiboLayout.setOnClickListener(this);
        circleLayout.setOnClickListener(this);
        weixinLayout.setOnClickListener(this);
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both animations closes the screen with no transition.
        overridePendingTransition(0, 0);
    }

    /**
     * Runs only after the share itself succeeds. The dialog it shows is dismissed in both the
     * success and the fail reply of afterShareRoom.
     */
    ShareCallback shareCallback = new ShareCallback() {
        @Override
        public void onSuccess(SharePlatform platform) {
            super.onSuccess(platform);
            showDialog();
            LogUtil.d("chatRoom", "share: " + getIntent().getStringExtra("preLiveId"));
            ApiClient.getInstance().afterShareRoom(getIntent().getStringExtra("preLiveId"), new ApiCallback() {
                @Override
                public void check(String msg) {

                }

                @Override
                public void success(JSONObject msg) {
                    dismissDialog();
                    if (type == 0) {
                        ToastUtil.show(RoomEnterShareActivity.this, "分享成功，正在进入房间...");
                        // Result code 1002 is handed back to the activity that started this
                        // screen, so it can go on into the room.
                        setResult(1002);
                        finish();
                    } else {
                        userSharedImage.setVisibility(View.VISIBLE);
                    }

                }

                @Override
                public void fail(String msg) {
                    dismissDialog();
                    ToastUtil.show(RoomEnterShareActivity.this, msg);
                }
            });
        }
    };

    /**
     * Sharing takes two steps: the share content is fetched for the "roomId" extra first, and the
     * platform share starts only after that server reply succeeds. A failed reply only logs and
     * dismisses the dialog.
     */
    private void shareToPlatform(final SharePlatform platform) {
        showDialog();
        ApiClient.getInstance().shareRoom(getIntent().getStringExtra("roomId"), new ApiCallback() {
            @Override
            public void check(String msg) {

            }

            @Override
            public void success(JSONObject msg) {
                try {
                    LogUtil.d("chatRoom", "share: " + msg.toString());
                    String shareIcon = getIntent().getStringExtra("icon");
                    String title = msg.optString("title");
                    String content = msg.optString("content");
                    String shareImage = msg.optString("shareImage");
                    String url = msg.optString("url");
                    ShareBuilder shareBuilder = new ShareBuilder(currentActivity);
                    shareBuilder.setShareCallback(shareCallback);
                    // Moments gets an image share built from shareImage alone. WeChat and the
                    // other platforms get a web-link share with the url, title and content, plus
                    // the "icon" extra as the thumbnail.
                    if (platform == SharePlatform.WEIXIN_CIRCLE) {
                        shareBuilder.setShareType(ShareType.IMAGE);
                        shareBuilder.setPlatform(SharePlatform.WEIXIN_CIRCLE);
                        shareBuilder.withImage(shareImage);
                    } else if (platform == SharePlatform.WEIXIN) {
                        shareBuilder.setShareType(ShareType.WEBURL);
                        shareBuilder.setPlatform(SharePlatform.WEIXIN);
                        shareBuilder.withWeb(url);
                        shareBuilder.setWebDescription(content);
                        shareBuilder.setWebTitle(title);
                        shareBuilder.setWebThumbImage(shareIcon);
                    } else {
                        shareBuilder.setShareType(ShareType.WEBURL);
                        shareBuilder.setPlatform(platform);
                        shareBuilder.withWeb(url);
                        shareBuilder.setWebDescription(content);
                        shareBuilder.setWebTitle(title);
                        shareBuilder.setWebThumbImage(shareIcon);
                    }
                    shareBuilder.share();
                } catch (Exception e) {

                }
            }

            @Override
            public void fail(String msg) {
                LogUtil.d("chatRoom", "share: " + msg);
                dismissDialog();

            }
        });
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.iv_close:
                finish();
                break;
            case R.id.ll_share_weixin:
                shareToPlatform(SharePlatform.WEIXIN);
                break;
            case R.id.ll_share_circle:
                shareToPlatform(SharePlatform.WEIXIN_CIRCLE);
                break;
            case R.id.ll_share_weibo:
                // Weibo must be installed before anything is requested. Otherwise a toast is shown
                // and no server call is made.
                if (!LoginChecker.isWeiboInstalled(currentActivity)) {
                    ToastUtil.show(currentActivity, "您尚未安装微博");
                    return;
                }
                shareToPlatform(SharePlatform.SINA);
                break;
        }
    }
}
