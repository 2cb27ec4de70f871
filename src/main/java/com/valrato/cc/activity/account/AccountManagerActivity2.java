/*
 * Shows the signed-in user's account hub: avatar, name and an unread badge read from PrefsUtil,
 * plus rows that each open another screen when tapped. onCreate builds the views, fetches the
 * user's video info once to capture gotoUrl, and points every row at the shared onClick switch.
 * onResume reloads the avatar, name and badge each time the screen comes back, so changes saved
 * elsewhere show up. The video row requests the video info again, checks that the camera can be
 * opened, and then either shows the permission dialog or passes the response to openVideoPreview.
 * Results from child screens (a new avatar key or a new name) set resultChanged, which finish
 * turns into a result code for the caller.
 */
package com.valrato.cc.activity.account;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.api.UrlBuilder;
import com.valrato.cc.activity.live.UserEvalListActivity;
import com.valrato.cc.activity.live.VideoPreviewActivity;
import com.valrato.cc.activity.valueadd.CeceVipActivity;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.cecehelper.EventTracker;
import com.valrato.cc.cecehelper.PageRouter;
import com.valrato.cc.cecehelper.ImageLoader;
import com.valrato.cc.service.MemberService;
import com.valrato.cc.service.ServiceFactory;
import com.valrato.cc.mvp.video.MediaRecorderActivity;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.LogUtil;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.utils.CommunityVideoHelper;
import com.valrato.cc.view.MessageDialog;
import com.valrato.cc5.R;

import org.json.JSONObject;

public class AccountManagerActivity2 extends BaseActivity implements View.OnClickListener {
    private ImageView ivUserIcon;
    private TextView tvUserName;
    private RelativeLayout rlUserVideo;
    private RelativeLayout rlUserEnv;
    private RelativeLayout rlUserVip;
    private RelativeLayout rlIcon;
    private RelativeLayout rlUserLable;
    private RelativeLayout rlUserLable2;
    private RelativeLayout rlUserInfo;
    private RelativeLayout rlUserFans;
    private TextView tvUserRed;
    /**
     * Target of the fans row; null until the getUserVideo request started in initViews succeeds,
     * and an empty string if that response has no "gotoUrl" key, because optString returns "" for
     * a missing key.
     */
    private String gotoUrl;
    private String userName;
    /**
     * Read once in initViews and used only by uploadAvatar; the other requests call
     * PrefsUtil.getUserId() each time instead.
     */
    private String userId;
    /**
     * Set by either handled branch of onActivityResult and never cleared, so one change is enough
     * for finish to report a result.
     */
    private boolean resultChanged = false;
    /**
     * Built once in initViews by showCameraDialog and shown only when the video row's camera check
     * fails.
     */
    private MessageDialog cameraDialog;
    private Camera camera;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_manager2);
        // initViews must run before setListeners, because it assigns the row views that
        // setListeners dereferences.
        initViews();
        setListeners();
    }

    private void initViews() {
        this.textView = (TextView) findViewById(R.id.tv_app_title);
        this.textView.setText("账号管理");
        this.ivUserIcon = (ImageView) findViewById(R.id.iv_user_icon);
        this.tvUserName = (TextView) findViewById(R.id.tv_user_name);
        this.rlUserLable = (RelativeLayout) findViewById(R.id.rl_user_lable);
        this.rlUserLable2 = (RelativeLayout) findViewById(R.id.rl_user_lable2);
        this.rlIcon = (RelativeLayout) findViewById(R.id.rl_icon);
        this.rlUserEnv = (RelativeLayout) findViewById(R.id.rl_user_env);
        this.rlUserVip = (RelativeLayout) findViewById(R.id.rl_user_vip);
        this.rlUserInfo = (RelativeLayout) findViewById(R.id.rl_user_info);
        this.rlUserFans = (RelativeLayout) findViewById(R.id.rl_user_fans);
        this.tvUserRed = (TextView) findViewById(R.id.tv_user_red_8);
        this.userId = PrefsUtil.var("userId");
        this.rlUserVideo = (RelativeLayout) findViewById(R.id.rl_user_video);
        // Only builds the dialog; nothing is shown until the camera check under the video row
        // fails.
        showCameraDialog();

        // Runs alongside the screen's setup; success only stores gotoUrl, and the video row issues
        // its own request rather than reusing this one.
        ApiClient.getInstance().getUserVideo(PrefsUtil.getUserId(), new ApiCallback() {
            @Override
            public void success(JSONObject result) {
                LogUtil.d("getUserVideo", "success ----- " + result.toString());
                gotoUrl = result.optString("gotoUrl");
            }

            @Override
            public void fail(String error) {
                dismissDialog();
                ToastUtil.show(AccountManagerActivity2.this, error);
            }

            @Override
            public void check(String str) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read on every resume rather than once, so an iconId saved by uploadAvatar, or by another
        // screen, is picked up when the user returns.
        String url = UrlBuilder.getQiniuUserIcon(PrefsUtil.var("iconId"));
        this.userName = PrefsUtil.var("userName");
        ImageLoader.showImage(this.ivUserIcon, url, R.drawable.empty_photo, 2, null);
        this.tvUserName.setText(userName);
        this.updateUnreadState();
    }

    /**
     * The unRead flag works in reverse: true means the badge is hidden. The fans row sets it to
     * true, so the badge disappears on the next onResume after that row is tapped.
     */
    private void updateUnreadState() {
        if (PrefsUtil.getBoolean("unRead")) {
            this.tvUserRed.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(this.tvUserRed, View.GONE);
        } else {
            this.tvUserRed.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(this.tvUserRed, View.VISIBLE);
        }
    }

    private void setListeners() {
        this.rlUserVideo.setOnClickListener(this);
        this.rlUserLable.setOnClickListener(this);
        this.rlUserInfo.setOnClickListener(this);
        this.rlUserLable2.setOnClickListener(this);
        this.rlUserVip.setOnClickListener(this);
        this.rlIcon.setOnClickListener(this);
        this.rlUserEnv.setOnClickListener(this);
        this.rlUserFans.setOnClickListener(this);
    }

    private void showCameraDialog() {
        // The positive button, labelled cancel, only dismisses the dialog; the negative button,
        // labelled go enable, dismisses it and then opens the app's detail settings screen.
        this.cameraDialog = new MessageDialog(this).setTitle("开启摄像头").setMessage("您禁止了摄像头拍摄，是否去开启").setPositiveButton("取消", new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                cameraDialog.dismiss();
            }
        }).setNegativeButton("去开启", new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                cameraDialog.dismiss();
                startActivity(PrefsUtil.getAppDetailSettingIntent(AccountManagerActivity2.this));
            }
        });
    }

    /**
     * Chooses between recording and previewing from the response. A videoType of "none" opens the
     * small-video recorder with VideoPreviewActivity as its next screen; any other value,
     * including "" when the key is missing, opens the preview directly with that type and URL.
     */
    private void openVideoPreview(JSONObject result) {
        String videoType = result.optString("videoType");
        String videoUrl = result.optString("videoUrl");
        if (TextUtils.equals(videoType, "none")) {
            MediaRecorderActivity.goSmallVideoRecorder(AccountManagerActivity2.this, VideoPreviewActivity.class.getName(), CommunityVideoHelper.initSmallVideo(AccountManagerActivity2.this));
        } else {
            Intent intent = new Intent(AccountManagerActivity2.this,
                    VideoPreviewActivity.class);
            intent.putExtra("isEmpty", false);
            intent.putExtra("videoType", videoType);
            intent.putExtra("videoUrl", videoUrl);
            ActivityUtil.startActivitySlideInRight(AccountManagerActivity2.this, intent);
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.rl_icon: //头像
                ActivityUtil.startActivitySlideInRight(this, AccountManagerActivity.class); //账号管理
                break;
            case R.id.rl_user_fans:
                // Clears the badge for later resumes before leaving; the badge on this screen
                // stays as it is until updateUnreadState runs again.
                PrefsUtil.setBoolean("unRead", true);
                // gotoUrl comes from the request started in initViews and is not re-fetched here.
                PageRouter.goUrl(this, gotoUrl);
                break;
            case R.id.rl_user_info:
                Intent userInfoIntent = new Intent(this, UserInfoActivity.class);
                userInfoIntent.putExtra("id", PrefsUtil.getUserId());
                userInfoIntent.putExtra("type", "normal");
                ActivityUtil.startActivitySlideInRight(this, userInfoIntent);
                break;
            case R.id.rl_user_lable: //我的勋章
                PrefsUtil.setBoolean("userRed2", true);
                // The badges page opens at once only when isOnlyBindMobile() reports true;
                // otherwise the bind state is fetched first to decide between that page and the
                // bind screen.
                if (isOnlyBindMobile()) {
                    PageRouter.go(this, UrlBuilder.m, "我的勋章");
                    EventTracker.getInstance().addUserEvent("click_me_identification");
                } else {
                    showDialog();
                    ApiClient.getInstance().getBind(new ApiCallback() {
                        @Override
                        public void success(JSONObject result) {
                            LogUtil.d("getBind", "success ----- " + result.toString());
                            // If the response has no "list" object, an empty object stands in and
                            // the number reads as blank.
                            JSONObject list = result.optJSONObject("list");
                            if (list == null) {
                                list = new JSONObject();
                            }
                            String mobile = list.optString("mobile");
                            list.optString("weibo");
                            list.optString("weixin");
                            // A non-empty mobile number counts as bound: the badges page opens and
                            // the binding is recorded through both setters. With no number, the
                            // user is sent to BindMbOrUnActivity instead.
                            if (!TextUtils.isEmpty(mobile)) {
                                PageRouter.go(AccountManagerActivity2.this, UrlBuilder.m, "我的勋章");
                                setUserBindMobile("true");
                                setOnlyBindMobile("true");
                            } else {
                                ActivityUtil.startActivityBottmoToTop(AccountManagerActivity2.this, BindMbOrUnActivity.class);
                            }
                            dismissDialog();
                        }

                        @Override
                        public void fail(String error) {
                            ToastUtil.show(AccountManagerActivity2.this, error);
                            dismissDialog();
                        }

                        @Override
                        public void check(String str) {
                        }
                    });
                }
                break;
            case R.id.rl_user_lable2:
                PrefsUtil.setBoolean("userRed6", true);
                // Sets userRed6 the same way the other rows set their userRed flags before
                // navigating.
                PageRouter.goUrl(this, UrlBuilder.k);
                break;
            case R.id.rl_user_vip: //vip
                EventTracker.getInstance().addUserEvent("click_me_VIP");
                PrefsUtil.setBoolean("userRed5", true);
                // Reports the member-detail view to MemberService before CeceVipActivity is
                // started.
                ServiceFactory.create(MemberService.class).viewMemberDetail("我的");
                ActivityUtil.startActivitySlideInRight(this, CeceVipActivity.class);
                break;
            case R.id.rl_user_env: //我的口碑
                PrefsUtil.setBoolean("userRed4", true);
                EventTracker.getInstance().addUserEvent("click_me_reputation");
                Intent intent = new Intent(this, UserEvalListActivity.class);
                intent.putExtra("userId", PrefsUtil.getUserId());
                ActivityUtil.startActivitySlideInRight(this, intent);
                break;
            case R.id.rl_user_video:
                PrefsUtil.setBoolean("userRed3", true);
                EventTracker.getInstance().addUserEvent("click_me_VCR");
                showDialog();
                // Fetched again on each tap so the preview uses the current video state rather
                // than the response from initViews.
                ApiClient.getInstance().getUserVideo(PrefsUtil.getUserId(), new ApiCallback() {
                    @Override
                    public void success(JSONObject result) {
                        LogUtil.d("getUserVideo", "success ----- " + result.toString());
                        dismissDialog();
                        // Probe camera availability; show the permission dialog if it cannot be opened
                        try {
                            // Camera.open throws when it cannot connect to camera 0. The camera is
                            // released at once because the check only needs to know whether it
                            // opens; keeping it would block the recorder from using it.
                            camera = Camera.open(0);
                            if (camera != null) {
                                camera.release();
                            }
                        } catch (Exception e) {
                            if (camera != null) {
                                camera.release();
                            }
                            cameraDialog.show();
                            // Returning here skips openVideoPreview, so when the camera cannot be
                            // opened the user sees only the dialog.
                            return;
                        }
                        openVideoPreview(result);
                    }

                    @Override
                    public void fail(String error) {
                        dismissDialog();
                        ToastUtil.show(AccountManagerActivity2.this, error);
                    }

                    @Override
                    public void check(String str) {

                    }
                });
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 9091 with result code 9092 carries an avatar upload outcome. The key is
        // uploaded only when "isSuccess" is true, but resultChanged is set either way.
        if (requestCode == 9091 && resultCode == 9092) {
            this.resultChanged = true;
            boolean success = data.getBooleanExtra("isSuccess", false);
            if (success) {
                String key = data.getStringExtra("key");
                this.uploadAvatar(key);
            }
        } else if (resultCode == 0x1f92 && requestCode == 0x1f91) {
            this.resultChanged = true;
            this.userName = data.getStringExtra("userName");
            this.tvUserName.setText(this.userName);
        }

    }

    private void uploadAvatar(String ossKey) {
        // Sends the storage key together with the userId captured in initViews. On success the key
        // becomes the stored iconId, so onResume will show this same avatar later.
        ApiClient.getInstance().postXxiconImageData(userId, ossKey, new ApiCallback() {
            @Override
            public void success(JSONObject result) {
                LogUtil.d("upLoadSelfService", "success ----- " + result.toString());
                LogUtil.d("userId", ossKey);
                ToastUtil.show(AccountManagerActivity2.this, "上传成功");
                PrefsUtil.setvar("iconId", ossKey);
                ImageLoader.showImage(AccountManagerActivity2.this.ivUserIcon, UrlBuilder.getQiniuUserIcon(ossKey), 2, null);
            }

            @Override
            public void check(String str) {
                // check passes the server's string to PageRouter, which routes the user to login
                // or phone binding.
                PageRouter.startActivityToLoginOrBindPhone(AccountManagerActivity2.this, str);
            }

            @Override
            public void fail(String error) {
                ToastUtil.show(AccountManagerActivity2.this, error);
            }
        });
    }

    @Override
    public void finish() {
        if (this.resultChanged) {
            // When nothing changed, no result is set here, so the caller receives whatever result
            // was already in place.
            this.setResult(0x3ea);
        }

        super.finish();
    }
}
