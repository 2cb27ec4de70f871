/*
 * Runs the account management screen: it shows the stored name and avatar, fetches phone, email
 * and third-party bindings each time the screen starts, and routes taps to binding, password,
 * profile, VIP, video and logout flows. Bind data kept in fields (phone, email, emailActive and
 * the two prepared intents) is written by loadBindInfo and read later by onClick, so those taps
 * depend on that fetch having finished. Name and avatar edits come back through onActivityResult
 * and set hasChanged, which finish turns into result code 1002 for the caller. Young-mode events
 * from the event bus show or hide the VIP row.
 */
package com.valrato.cc.activity.account;

import android.app.NotificationManager;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.api.UrlBuilder;
import com.valrato.cc.activity.astro.ModifyUserNameActivity;
import com.valrato.cc.activity.live.VideoPreviewActivity;
import com.valrato.cc.activity.valueadd.CeceVipActivity;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.cecehelper.EventBusHelper;
import com.valrato.cc.cecehelper.EventTracker;
import com.valrato.cc.cecehelper.ImagePicker;
import com.valrato.cc.cecehelper.PageRouter;
import com.valrato.cc.cecehelper.ImageLoader;
import com.valrato.cc.service.MemberService;
import com.valrato.cc.service.ServiceFactory;
import com.valrato.cc.model.YoungLockModel;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.LogUtil;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc.util.StringUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.utils.AccountManager;
import com.valrato.cc.utils.AppConfig;
import com.valrato.cc.view.MessageDialog;
import com.valrato.cc5.R;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 我的--账号管理
 */
public class AccountManagerActivity extends BaseActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks {

    private RelativeLayout bindPhoneLayout, bindOtherLayout, editPasswordLayout;
    private TextView bindPhoneText;
    /**
     * Built once in initViews with isBind set; loadBindInfo later adds isReBind to this same
     * instance, which is launched from the phone row, after a permission grant and on return from
     * the settings screen.
     */
    private Intent bindPhoneIntent;
    private RelativeLayout bindEmailLayout;
    private TextView emailText;
    private RelativeLayout nameLayout, iconLayout, setUpLayout;
    private String userName;
    private RelativeLayout vipLayout;
    /**
     * Carries the weixin and weibo values that loadBindInfo puts on it before the other-accounts
     * row opens it.
     */
    private Intent bindUnionIntent;
    private String phone, email, weixin, weibo;
    private ImageView userIcon;
    /**
     * Email verification flag from the bind response: 1 shows the address as verified, 0 shows it
     * as unverified; it is also passed on to the email screen.
     */
    private int emailActive;
    private String userId;
    private Button logOutButton;
    private MessageDialog confirmDialog;
    private RelativeLayout userInfoLayout, userVideoLayout;
    private TextView videoInfoText;
    private RelativeLayout userLabelLayout;
    /**
     * Set when the name or avatar is changed here; finish reports it to the caller as result 1002.
     */
    private boolean hasChanged = false;
    /**
     * Holds the device only during the short camera probe in the video flow, where it is released
     * right after opening.
     */
    private Camera camera;
    private MessageDialog cameraDialog;
    private TextView userNameText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_manager);
        // Registered here and unregistered in onDestroy, so young-mode events reach setYoungMode
        // for the whole life of the activity.
        EventBusHelper.register(this);
        initViews();
        setListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this);
    }

    private void initViews() {
        titleText = (TextView) findViewById(R.id.tv_app_title);
        titleText.setText("账号管理");
        bindPhoneLayout = (RelativeLayout) findViewById(R.id.rl_bind_phone);
        bindOtherLayout = (RelativeLayout) findViewById(R.id.rl_bind_other);
        editPasswordLayout = (RelativeLayout) findViewById(R.id.rl_edit_password);
        bindPhoneText = (TextView) findViewById(R.id.tv_bind_phone);
        bindPhoneIntent = new Intent(this, BindMobilePhoneActivity.class);
        bindPhoneIntent.putExtra("isBind", true);
        bindUnionIntent = new Intent(this, BindUnionAccountActivity.class);
        bindEmailLayout = (RelativeLayout) findViewById(R.id.rl_bind_email);
        emailText = (TextView) findViewById(R.id.tv_bind_email);
        userIcon = (ImageView) findViewById(R.id.iv_user_icon);
        userNameText = (TextView) findViewById(R.id.tv_user_name);
        nameLayout = (RelativeLayout) findViewById(R.id.rl_name);
        iconLayout = (RelativeLayout) findViewById(R.id.rl_icon);
        setUpLayout = (RelativeLayout) findViewById(R.id.rl_set_up);
        vipLayout = (RelativeLayout) findViewById(R.id.rl_user_vip);
        userInfoLayout = (RelativeLayout) findViewById(R.id.rl_user_info);
        videoInfoText = (TextView) findViewById(R.id.tv_user_video_info);
        userLabelLayout = (RelativeLayout) findViewById(R.id.rl_user_lable);
        logOutButton = (Button) findViewById(R.id.log_out);

        // Name, id and icon id come from local prefs, so the header shows without a network call;
        // userId is later sent with the avatar upload, and iconId is rewritten after a successful
        // one.
        userName = PrefsUtil.var("userName");
        userId = PrefsUtil.var("userId");
        String iconId = PrefsUtil.var("iconId");

        String userIconUrl = UrlBuilder.getQiniuUserIcon(iconId);
        ImageLoader.showImage(userIcon, userIconUrl, R.drawable.empty_photo, 2, null);
        userVideoLayout = (RelativeLayout) findViewById(R.id.rl_user_video);
        userNameText.setText(userName);

        initCameraDialog();

        // Called directly once to apply the current mode at startup; the handler ignores the model
        // and reads AppConfig.isYoungMode, so the argument only serves as the event type.
        YoungLockModel youngLockModel = new YoungLockModel();
        setYoungMode(youngLockModel);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Fetching in onStart rather than onCreate refreshes the bindings each time the user
        // returns from a bind or password screen.
        loadBindInfo();
    }

    /**
     * Delivered on the main thread because it changes view visibility; young mode hides the VIP
     * row (GONE), otherwise it is shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setYoungMode(YoungLockModel youngLockModel) {
        int visibility = AppConfig.isYoungMode ? View.GONE : View.VISIBLE;
        vipLayout.setVisibility(visibility);
        VdsAgent.onSetViewVisibility(vipLayout, visibility);
    }

    private void loadBindInfo() {
        // A loading dialog covers the request and is dismissed on both success and fail.
        showDialog();
        ApiClient.getInstance().getBind(new ApiCallback() {
            @Override
            public void success(JSONObject resultObject) {
                LogUtil.d("getBind666", "success ----- " + resultObject.toString());
                // optJSONObject returns null when "list" is absent, so an empty object stands in
                // and the fields below read as blank.
                JSONObject list = resultObject.optJSONObject("list");
                if (list == null) {
                    list = new JSONObject();
                }
                phone = list.optString("mobile");
                weibo = list.optString("weibo");
                weixin = list.optString("weixin");
                email = list.optString("email");
                emailActive = list.optInt("emailActive");
                // A blank phone marks the bind screen as a rebind: an empty mobile sets isReBind
                // to true, while a stored number is shown and sets it to false.
                if (!StringUtil.isBlank(phone)) {
                    bindPhoneText.setText(phone);
                    bindPhoneIntent.putExtra("isReBind", false);
                } else {
                    bindPhoneIntent.putExtra("isReBind", true);
                }

                // Email has three outcomes: verified (emailActive 1) shows the address in blue,
                // unverified (0) shows a grey unverified label, and an empty email or any other
                // flag value leaves the row's text as laid out.
                if (!TextUtils.isEmpty(email) && emailActive == 1) {
                    emailText.setTextColor(getResources().getColor(R.color.blue1_new_cece));
                    emailText.setText(email);
                } else if (!TextUtils.isEmpty(email) && emailActive == 0) {
                    emailText.setText("未验证");
                    emailText.setTextColor(getResources().getColor(R.color.grey_text_new_cece));
                    dismissDialog();
                }
                bindUnionIntent.putExtra("weixin", weixin);
                bindUnionIntent.putExtra("weibo", weibo);

                // videoUrl is read from the top level of the response, not from list; an empty
                // value colors the video row blue, a present one uses the main text color.
                String videoUrl = resultObject.optString("videoUrl");
                if (TextUtils.isEmpty(videoUrl)) {
                    videoInfoText.setTextColor(getResources().getColor(R.color.blue1_new_cece));
                } else {
                    videoInfoText.setTextColor(getResources().getColor(R.color.cece_main_text_color));
                }

                // The phone and email rows get click listeners only here, after a successful
                // fetch, so they cannot open their screens before isReBind, email and emailActive
                // are set; if the fetch fails they stay unresponsive.
                bindPhoneLayout.setOnClickListener(AccountManagerActivity.this);
                bindEmailLayout.setOnClickListener(AccountManagerActivity.this);

                dismissDialog();
            }

            @Override
            public void fail(String result) {
                dismissDialog();
                ToastUtil.show(AccountManagerActivity.this, result);
            }

            @Override
            public void check(String msg) {
                // The server message goes to PageRouter, which sends the user to the login or
                // bind-phone screen.
                PageRouter.startActivityToLoginOrBindPhone(AccountManagerActivity.this, msg);
            }
        });

    }

    private void setListeners() {
        // The phone and email rows are not wired here; loadBindInfo attaches them once binding
        // data has arrived.
        logOutButton.setOnClickListener(this);
        bindOtherLayout.setOnClickListener(this);
        editPasswordLayout.setOnClickListener(this);
        nameLayout.setOnClickListener(this);
        iconLayout.setOnClickListener(this);
        setUpLayout.setOnClickListener(this);
        userVideoLayout.setOnClickListener(this);
        userLabelLayout.setOnClickListener(this);
        vipLayout.setOnClickListener(this);
        userInfoLayout.setOnClickListener(this);
    }

    private Intent createSettingsIntent() {
        // Targets the system app details page for this package, where the user can change its
        // permissions.
        Intent i = new Intent();
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.setData(Uri.fromParts("package", getPackageName(), null));
        return i;
    }

    private void initCameraDialog() {

        // The positive slot is labelled cancel and only dismisses, while the negative slot
        // dismisses and opens the app settings page so the camera can be allowed.
        cameraDialog = new MessageDialog(this).setTitle("开启摄像头").setMessage("您禁止了摄像头拍摄，是否去开启")
                .setPositiveButton("取消", v -> onCameraCancel(v)).setNegativeButton("去开启", v -> onCameraSettings(v));
    }

    private void onCameraCancel(View v) {
        VdsAgent.lambdaOnClick(v);
        cameraDialog.dismiss();
    }

    private void onCameraSettings(View v) {
        VdsAgent.lambdaOnClick(v);
        cameraDialog.dismiss();
        startActivity(createSettingsIntent());
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.log_out:
                showDialog();
                // Logout fetches the bindings again instead of reading the cached fields, so it
                // sees any binding made since the screen started.
                ApiClient.getInstance().getBind(new ApiCallback() {
                    @Override
                    public void success(JSONObject resultObject) {
                        LogUtil.d("getBind", "success ----- " + resultObject.toString());
                        JSONObject list = resultObject.optJSONObject("list");
                        if (list == null) {
                            list = new JSONObject();
                        }
                        String phone = list.optString("mobile");
                        int emailActive = list.optInt("emailActive");
                        // Logout is blocked only when there is neither a phone nor a verified
                        // email: mobile "" with emailActive 0 shows the toast, while mobile ""
                        // with emailActive 1, or any non-blank mobile, opens the confirm dialog.
                        if (StringUtil.isBlank(phone) && emailActive != 1) {
                            ToastUtil.show(AccountManagerActivity.this, "绑定手机号或者邮箱后才能退出哦~");
                        } else {
                            showConfirmDialog(8);
                        }
                        dismissDialog();
                    }

                    @Override
                    public void fail(String result) {
                        ToastUtil.show(AccountManagerActivity.this, result);
                        dismissDialog();
                    }

                    @Override
                    public void check(String msg) {

                    }
                });
                break;
            case R.id.rl_bind_phone:
                ActivityUtil.startActivitySlideInRight(this, bindPhoneIntent);
                break;
            case R.id.rl_bind_email:
                Intent intent = new Intent(this, BindEmailActivity.class);
                intent.putExtra("emailActive", emailActive);
                intent.putExtra("email", email);
                ActivityUtil.startActivitySlideInRight(this, intent);
                break;

            case R.id.rl_bind_other:
                ActivityUtil.startActivitySlideInRight(this, bindUnionIntent);
                break;

            case R.id.rl_edit_password:
                // Uses the phone cached by loadBindInfo; if that fetch has not finished, phone is
                // still null, TextUtils.isEmpty treats it as empty, and the user is sent to bind a
                // phone instead of resetting the password.
                if (!TextUtils.isEmpty(phone)) {
                    Intent resetPassIntent = new Intent(this, UserForgetPwdActivity.class);
                    resetPassIntent.putExtra("from", "AccountManagerActivity");
                    ActivityUtil.startActivitySlideInRight(this, resetPassIntent);
                } else {
                    Intent rebindIntent = new Intent(this, BindMobilePhoneActivity.class);
                    rebindIntent.putExtra("isReBind", true);
                    ActivityUtil.startActivitySlideInRight(this, rebindIntent);
                }
                break;
            case R.id.rl_name:
                // Request code 8081 pairs with result code 8082 in onActivityResult, which reads
                // the new userName back.
                ActivityUtil.startActivityForResultSlideInRight(this,ModifyUserNameActivity.class,8081);
                break;
            case R.id.rl_icon:
                //上传头像按钮
                ImagePicker.getInstance().selectImageForActivity(this, 1, 1024);
                break;
            case R.id.rl_user_vip:
                EventTracker.getInstance().addUserEvent("click_me_VIP");
                // The userRed5 pref is set and the member detail view is recorded with the source
                // "我的" before the VIP screen opens.
                PrefsUtil.setBoolean("userRed5", true);
                ServiceFactory.create(MemberService.class).viewMemberDetail("我的");
                ActivityUtil.startActivitySlideInRight(this, CeceVipActivity.class);
                break;
            case R.id.rl_set_up:
                ActivityUtil.startActivitySlideInRight(this, OptionActivity.class);
                break;
            case R.id.rl_user_info:
                Intent userInfoIntent = new Intent(this, UserInfoActivity.class);
                userInfoIntent.putExtra("id", PrefsUtil.getUserId());
                userInfoIntent.putExtra("type", "normal");
                ActivityUtil.startActivitySlideInRight(this, userInfoIntent);
                break;
            case R.id.rl_user_video:
                // AccVideoNew is set before the request, so it is stored even if the fetch fails.
                PrefsUtil.setBoolean("AccVideoNew", true);
                showDialog();
                ApiClient.getInstance().getUserVideo(PrefsUtil.getUserId(), new ApiCallback() {
                    @Override
                    public void success(JSONObject resultObject) {
                        LogUtil.d("getUserVideo", "success ----- " + resultObject.toString());
                        dismissDialog();
                        boolean hasCameraPermission = false;
                        try {
                            // The camera check opens the back camera and releases it at once; any
                            // exception, whether from a denied permission or a camera already in
                            // use, counts as no access and shows the settings dialog instead of
                            // the preview.
                            camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
                            if (camera != null) {
                                camera.release();
                            }
                            hasCameraPermission = true;
                        } catch (Exception ex) {
                            if (camera != null) {
                                camera.release();
                            }
                            hasCameraPermission = false;
                        }
                        if (hasCameraPermission == false) {
                            cameraDialog.show();
                            return;
                        }
                        String videoType = resultObject.optString("videoType");
                        String videoUrl = resultObject.optString("videoUrl");
                        // Only a videoType of exactly "none" stops here; a missing field reads as
                        // "" through optString and still opens the preview, with an empty type and
                        // URL.
                        if (!TextUtils.equals(videoType, "none")) {
                            Intent intent = new Intent(AccountManagerActivity.this, VideoPreviewActivity.class);
                            intent.putExtra("isEmpty", false);
                            intent.putExtra("videoType", videoType);
                            intent.putExtra("videoUrl", videoUrl);
                            ActivityUtil.startActivitySlideInRight(AccountManagerActivity.this, intent);
                        }
                    }

                    @Override
                    public void fail(String result) {
                        dismissDialog();
                        ToastUtil.show(AccountManagerActivity.this, result);
                    }

                    @Override
                    public void check(String msg) {

                    }
                });

                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @android.support.annotation.NonNull String[] permissions, @android.support.annotation.NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions matches the results and calls back onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }


    @Override
    public void onPermissionsGranted(int requestCode, @android.support.annotation.NonNull List<String> perms) {
        // Any grant opens the bind-phone screen; the request code and permission list are not
        // checked.
        ActivityUtil.startActivitySlideInRight(this, bindPhoneIntent);
    }

    @Override
    public void onPermissionsDenied(int requestCode, @android.support.annotation.NonNull List<String> perms) {
        // Only a permanent denial leads anywhere, offering the system settings page; an ordinary
        // denial does nothing.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this)
                    .setTitle("提示")
                    .setRationale("测测星座需要电话权限，否则无法正常使用该功能，是否打开设置")
                    .setPositiveButton("是")
                    .setNegativeButton("否")
                    .build()
                    .show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is offered to ImagePicker first; its callback handles the avatar upload,
        // and on success the part of the key before the first dot becomes the icon id, so
        // "a1b2.jpg" gives "a1b2".
        ImagePicker.getInstance().uploadImage(this, null, requestCode, resultCode, data, "", userIcon, (key, info, response) -> {
            if (info == null || !info.isOK()) {
                ToastUtil.show(AccountManagerActivity.this, "上传失败");
                return;
            }
            showDialog();
            uploadIcon(key.substring(0, key.indexOf(".")));
            hasChanged = true;
        });
        // The name screen answers request 8081 with result 8082; hasChanged makes finish report
        // the edit to the caller.
        if (resultCode == 8082 && requestCode == 8081) {
            hasChanged = true;
            userName = data.getStringExtra("userName");
            userNameText.setText(userName);

        }
        // 16061 is the default request code of EasyPermissions' AppSettingsDialog, so coming back
        // from the settings page it opened goes straight to the bind-phone screen, whatever the
        // user did there.
        if (requestCode == 16061) {
            ActivityUtil.startActivitySlideInRight(this, bindPhoneIntent);
        }
    }

    /**
     * 上传图像的名称
     *
     * @param key
     */
    private void uploadIcon(final String key) {
        // Tells the server which uploaded image is now this user's avatar; the loading dialog was
        // shown by the upload callback before this call.
        ApiClient.getInstance().postXxiconImageData(userId, key, new ApiCallback() {
            @Override
            public void success(JSONObject resultObject) {
                dismissDialog();
                ToastUtil.show(AccountManagerActivity.this, "上传成功");
                // Storing the key as iconId means the next initViews builds the avatar URL from
                // the new image.
                PrefsUtil.setvar("iconId", key);
                Log.d("userid", key);
                dismissDialog();
            }

            @Override
            public void check(String msg) {
                PageRouter.startActivityToLoginOrBindPhone(AccountManagerActivity.this, msg);
            }

            @Override
            public void fail(String result) {
                dismissDialog();
                ToastUtil.show(AccountManagerActivity.this, result);
            }
        });
    }

    @Override
    public void finish() {
        if (hasChanged) {
            // 1002 tells the caller that the name or avatar changed; with no change the result is
            // left unset.
            setResult(1002);
        }
        super.finish();
    }

    /**
     * 根据对话框类型 选择性显示相应内容的dialog
     *
     * @param type 对话框的类型
     */
    private void showConfirmDialog(final int type) {
        String title = null;
        String content = null;
        // Type 3 sets only a title and type 8 a title and message; any other type leaves both
        // null.
        switch (type) {
            case 3:
                title = "确定要清除缓存吗？";
                break;
            case 8:
                title = "确定要退出登录吗？";
                content = "确定真的要退出登录吗？";
                break;
        }
        confirmDialog = new MessageDialog(this).setTitle(title).setMessage(content).setPositiveButton("取消", v -> {
            VdsAgent.lambdaOnClick(v);
            confirmDialog.dismiss();
        }).setNegativeButton("确定", v -> {
            VdsAgent.lambdaOnClick(v);
            confirmDialog.dismiss();
            // Only type 8 acts on confirm: it shows a waiting message, cancels every notification
            // this app has posted, then hands off to AccountManager.resetAccount. Confirming type
            // 3 only dismisses.
            switch (type) {
                case 8:
                    //添加一个loading
                    showDialogWithText(getString(R.string.waite_time));
                    NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    if (notificationManager != null) {
                        notificationManager.cancelAll();
                    }
                    AccountManager.getInstance().resetAccount(this);
                    break;
            }
        });
        confirmDialog.show();
    }
}
