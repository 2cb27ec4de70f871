/*
 * Shows one lesson card from the server on a randomly chosen background, with buttons to load
 * another card, open the card's course and share the card as an image. loadData picks the
 * background, then requests a card, sending the content of the last card received (kept in
 * PrefsUtil) and saving the new content on success. The current card's id is kept in lessonId, and
 * the learn button needs it before it does anything. Sharing captures the share layout as a bitmap
 * and hands it to ShareBuilder. QQ sharing first requests storage permission on API 23 and above
 * when it is not yet granted.
 */
package com.valrato.cc.mvp.lesson;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.api.ApiConfig;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.cecehelper.PageRouter;
import com.valrato.cc.cecehelper.ImageLoader;
import com.valrato.cc.share.ShareBuilder;
import com.valrato.cc.share.SharePlatform;
import com.valrato.cc.share.ShareType;
import com.valrato.cc.share.callback.ShareCallback;
import com.valrato.cc.util.BitmapUtil;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.utils.LoginChecker;
import com.valrato.cc5.R;

import java.util.Random;

import org.json.JSONObject;

/**
 * 新课程模块的随机课程卡片页面，可分享卡片
 *
 */
public class LessonNewLookActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Visible page background; it gets the same drawable as shareLayout on each load.
     */
    private RelativeLayout bgLayout;//普通背景布局
    /**
     * This layout is what BitmapUtil captures as the shared image, so everything meant to appear
     * on the card must sit inside it.
     */
    private RelativeLayout shareLayout;//分享父布局
    private ImageView      refreshButton; //刷新按钮
    private TextView       learnButton; //去学习按钮
    private TextView       titleText;//标题
    /**
     * Tip line near the share buttons; the share callbacks switch its text and colour.
     */
    private TextView       shareTipText;
    private LinearLayout wechatLayout;//微信
    private LinearLayout circleLayout;//朋友圈
    private LinearLayout sinaLayout;  //微博
    private LinearLayout qqLayout;    //qq

    private TextView contentText;//内容
    private TextView courseNameText;//课程名字

    /**
     * Stays empty until a card loads, and the learn button ignores taps while it is empty.
     */
    private String lessonId = "";

    /**
     * Request code used by shareQq and matched again in onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_STORAGE = 114;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson_new_look);
        this.initViews();
        this.initListeners();
        // Unlike the list pages, the card is loaded once in onCreate and afterwards only on
        // refresh, so returning to this page keeps the same card.
        this.loadData();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        bgLayout      = (RelativeLayout) this.findViewById(R.id.rl_lesson_look_bg);
        shareLayout   = (RelativeLayout) this.findViewById(R.id.rl_lesson_look_share);
        refreshButton = (ImageView) this.findViewById(R.id.iv_lesson_look_refresh);
        learnButton   = (TextView) this.findViewById(R.id.tv_lesson_look_learn);
        titleText     = (TextView) this.findViewById(R.id.tv_lesson_look_title);
        shareTipText  = (TextView) this.findViewById(R.id.tv_lesson_share_tip);

        wechatLayout  = (LinearLayout) this.findViewById(R.id.ll_lesson_share_wechat);
        circleLayout  = (LinearLayout) this.findViewById(R.id.ll_lesson_share_circle);
        sinaLayout    = (LinearLayout) this.findViewById(R.id.ll_lesson_share_sina);
        qqLayout      = (LinearLayout) this.findViewById(R.id.ll_lesson_share_qq);

        contentText      = (TextView) this.findViewById(R.id.tv_lesson_look_content);
        courseNameText   = (TextView) this.findViewById(R.id.tv_lesson_look_course_name);
    }

    /**
     * 初始化 listeners
     */
    private void initListeners() {
        refreshButton.setOnClickListener(this);
        learnButton.setOnClickListener(this);

        wechatLayout.setOnClickListener(this);
        circleLayout.setOnClickListener(this);
        sinaLayout.setOnClickListener(this);
        qqLayout.setOnClickListener(this);
    }

    /**
     * 加载数据（ api 调用）
     */
    private void loadData() {
        //加载背景图
        switch (this.randomInt(4)) {
            // randomInt(4) yields 0 to 3. Each value sets one drawable on both layouts, passing 0
            // for the visible background and 3 for the share layout.
            case 0:
                ImageLoader.showTargetImage(bgLayout, R.drawable.lesson_look_bg0, 0);
                ImageLoader.showTargetImage(shareLayout, R.drawable.lesson_look_bg0, 3);
                break;
            case 1:
                ImageLoader.showTargetImage(bgLayout, R.drawable.lesson_look_bg1, 0);
                ImageLoader.showTargetImage(shareLayout, R.drawable.lesson_look_bg1, 3);
                break;
            case 2:
                ImageLoader.showTargetImage(bgLayout, R.drawable.lesson_look_bg2, 0);
                ImageLoader.showTargetImage(shareLayout, R.drawable.lesson_look_bg2, 3);
                break;
            case 3:
                ImageLoader.showTargetImage(bgLayout, R.drawable.lesson_look_bg4, 0);
                ImageLoader.showTargetImage(shareLayout, R.drawable.lesson_look_bg4, 3);
                break;
        }

        //加载数据
        ApiClient.getInstance().newLessonLook(PrefsUtil.var("lessonLookContent"), new ApiCallback() {

            @Override
            public void success(JSONObject jo) {
                // The request sent the content saved after the previous success. Replacing that
                // value here means the next refresh sends the content of the card now shown.
                Log.d("newLessonLook", "success ----- " + jo.toString());
                PrefsUtil.setvar("lessonLookContent", jo.optString("content"));

                titleText.setText(jo.optString("title"));//标题
                contentText.setText(jo.optString("content"));//内容
                courseNameText.setText(jo.optString("down"));//课程名字

                // Kept for the learn button's course URL; an answer without id makes this empty,
                // which disables the learn button.
                lessonId = jo.optString("id");

            }
            @Override
            public void fail(String msg) {
                Log.d("newLessonLook", "fail ----- " + msg);
                // On failure the previous card, id and saved content all stay as they were.
                ToastUtil.show(LessonNewLookActivity.this, msg);
            }

            @Override
            public void check(String msg) {

            }
        });
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.iv_lesson_look_refresh://刷新
                // A refresh also picks a new background, even if the card request then fails.
                loadData();
                break;
            case R.id.tv_lesson_look_learn: //去学习
                // Ignores the tap until a card with an id has loaded; the URL follows the same
                // pattern as the course rows on the detail page.
                if (!TextUtils.isEmpty(lessonId)) {
                    String lessonUrl = ApiConfig.baseUrl + "/p_engine/apph5/must_course/index.php?id=" + lessonId
                            + "&userId=" + PrefsUtil.getUserId() + "&userId=" + PrefsUtil.getUserId()
                            + "&lessonWebType=2";
                    PageRouter.goLessonUrl(LessonNewLookActivity.this, lessonUrl, "");
                    }
                break;
            case R.id.ll_lesson_share_wechat:
                shareToPlatform(SharePlatform.WEIXIN);
                break;
            case R.id.ll_lesson_share_circle:
                shareToPlatform(SharePlatform.WEIXIN_CIRCLE);
                break;
            case R.id.ll_lesson_share_sina:
                // Weibo is checked for installation before the card is captured; the two WeChat
                // entries are shared without such a check here.
                if (!LoginChecker.isWeiboInstalled(currentActivity)) {
                    ToastUtil.show(currentActivity, "您尚未安装微博");
                    return;
                }
                shareToPlatform(SharePlatform.SINA);
                break;
            case R.id.ll_lesson_share_qq:
                // QQ goes through shareQq so that storage permission can be requested before the
                // capture.
                shareQq();
                break;

        }

    }

    /**
     * 分享
     * @param platform 平台
     */
    private void shareToPlatform(SharePlatform platform) {
        // Captures the share layout as a bitmap. If the capture returns null, nothing is shared,
        // no callback runs and the tip text stays unchanged.
        Bitmap bitmap = BitmapUtil.getRootBitmap(this,R.id.rl_lesson_look_share);
        if(null != bitmap) {
            new ShareBuilder(currentActivity).setShareType(ShareType.IMAGE).setPlatform(platform).withImage(bitmap)
                    .setShareCallback(new ShareCallback() {

                        @Override
                        public void onSuccess(SharePlatform platform) {
                            // Each of the three callbacks dismisses the dialog, shows a toast and
                            // sets the tip. Success uses its own colour and text, while error and
                            // cancel both restore white and the default prompt.
                            dismissDialog();
                            ToastUtil.show(LessonNewLookActivity.this, "分享成功");
                            shareTipText.setTextColor(getResources().getColor(R.color.blue1_new_cece));
                            shareTipText.setText("分享成功，继续分享卡片");
                        }

                        @Override
                        public void onError(SharePlatform platform, Throwable error) {
                            dismissDialog();
                            ToastUtil.show(LessonNewLookActivity.this, "分享失败");
                            shareTipText.setTextColor(getResources().getColor(R.color.white));
                            shareTipText.setText("将卡片分享至");
                        }

                        @Override
                        public void onCancel(SharePlatform platform) {
                            dismissDialog();
                            ToastUtil.show(LessonNewLookActivity.this, "分享取消");
                            shareTipText.setTextColor(getResources().getColor(R.color.white));
                            shareTipText.setText("将卡片分享至");
                        }
                    }).share();
        }
        // Runs whether or not a share was started, and frees the share layout's drawing cache if
        // one exists.
        View v =findViewById(R.id.rl_lesson_look_share);
        if(v != null && v.getDrawingCache() != null) {
            v.destroyDrawingCache();
        }
    }

    /**
     * 获取随机值
     * @param randomMax 最大值
     * @return 随机值
     */
    private int randomInt(int randomMax) {
        //创建一个随机数生成器
        Random random = new Random();
        //创建一个随机整数
        return random.nextInt(randomMax);
    }


    /**
     * qq分享，请求权限
     */
    private void shareQq() {
        try {
            // Runtime permissions exist only from API 23; on older versions the share goes ahead
            // directly.
            if (Build.VERSION.SDK_INT >= 23) {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // Write and read storage are requested together. Sharing then resumes in
                    // onRequestPermissionsResult rather than here.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE_STORAGE);
                } else {
                    shareToPlatform(SharePlatform.QQ);
                }
            } else {
                shareToPlatform(SharePlatform.QQ);
            }
        } catch (Exception e) {
            // Any exception from the check, the request or the share is printed, and nothing else
            // happens.
            e.printStackTrace();
        }
    }


    /**
     * 请求权限的回调
     * @param requestCode this is 114
     * @param permissions permissions
     * @param grantResults grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        if (requestCode == REQUEST_CODE_STORAGE) {
            try {
                // Only the first result, which is the write storage permission, is checked; a
                // denial leaves the tap without effect.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    shareToPlatform(SharePlatform.QQ);
                }
                // Returning here keeps request 114 from reaching super; other request codes fall
                // through to it.
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only forwards to super; this page handles no activity results itself.
        super.onActivityResult(requestCode, resultCode, data);
    }


}
