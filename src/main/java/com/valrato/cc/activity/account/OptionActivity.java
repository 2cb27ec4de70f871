/*
 * Settings screen for the signed-in user, covering the notice switch and its calendar sync, a
 * paid-call switch, a responder switch and a private-message switch, plus rows for cache clearing,
 * suggestions, sharing, about, store rating, block list, teenager mode and logout. onCreate finds
 * the views and attaches listeners, then fills the version and cache labels and sends two server
 * requests whose callbacks set the call switch and the message switch. The local switches keep an
 * inverted boolean in PrefsUtil, while the call and message switches send each change to
 * ApiClient. All row and logout taps go through one onClick switch on view ID, and cache clearing
 * and logout first pass through showConfirmDialog with a type code. The activity is registered
 * with EventBusHelper from onCreate until onDestroy so it can receive teenager-mode results.
 */
package com.valrato.cc.activity.account;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.valrato.cc.activity.community.CommunityServiceActivity;
import com.valrato.cc.activity.live.UserBlockActivity;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.api.ApiConfig;
import com.valrato.cc.api.UrlBuilder;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.cecehelper.CalendarHelper;
import com.valrato.cc.cecehelper.EventBusHelper;
import com.valrato.cc.cecehelper.ItemDbHelper;
import com.valrato.cc.cecehelper.PageRouter;
import com.valrato.cc.model.ShowTeenagerToastModel;
import com.valrato.cc.share.ShareBuilder;
import com.valrato.cc.share.ShareType;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.CacheUtil;
import com.valrato.cc.util.FileUtil;
import com.valrato.cc.util.LogUtil;
import com.valrato.cc.utils.AccountManager;
import com.valrato.cc.utils.AppConfig;
import com.valrato.cc5.R;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import astro.engine.FileInitializer;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class OptionActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout cacheRow, suggestRow, astroRow, aboutRow, row6;
    private RelativeLayout marketRow;
    private RelativeLayout blockRow;
    private RelativeLayout teenagerRow;
    private ToggleButton noticeToggle, voipToggle, responderToggle;
    private ToggleButton messageToggle;
    private TextView voipInfoText;
    private TextView cacheSizeText, versionText;
    private Button logoutButton;
    /**
     * Kept in a field so the dialog's own button listeners, which are created inside the builder
     * chain, can reach the instance and dismiss it.
     */
    private com.valrato.cc.view.MessageDialog confirmDialog;
    /**
     * Incremented on each tap of the title text.
     */
    private int titleClickCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_data);
        // Paired with the unregister call in onDestroy so the subscriber stops receiving events
        // once the screen is gone.
        EventBusHelper.register(this);
        initViews();
        initListeners();
        PackageManager manager = this.getPackageManager();
        PackageInfo info = null;
        try {
            // Flags 0 asks for no extra package data, because only versionName is needed for the
            // label.
            info = manager.getPackageInfo(this.getPackageName(), 0);
            versionText.setText(info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        showCacheSize();
        loadVoipStatus();
        // Opening with extra type "web_share" simulates a tap on the share row so the share sheet
        // opens at once. This works only because initListeners has already attached the click
        // listener.
        if ("web_share".equals(getIntent().getStringExtra("type"))) {
            astroRow.performClick();
        }
        ApiClient.getInstance().getPrivateMsgToggle(new ApiCallback() {
            @Override
            public void success(JSONObject jsonObject) {
                LogUtil.d("getPrivateMsgToggle", "success ----- " + jsonObject.toString());
                // A msgStatus of "on" checks the switch, and any other value, including a missing
                // field, unchecks it. If this changes the state, messageToggle's listener fires
                // and posts the same value back to the server.
                if (TextUtils.equals("on",jsonObject.optString("msgStatus"))) {
                    messageToggle.setChecked(true);
                } else {
                    messageToggle.setChecked(false);
                }
            }

            @Override
            public void fail(String msg) {
                LogUtil.d("getPrivateMsgToggle", "fail ----- " + msg);
            }

            @Override
            public void check(String message) {

            }
        });
    }

    /**
     * Must run before initListeners and before any method that reads these fields.
     */
    private void initViews() {
        cacheRow = (RelativeLayout) findViewById(R.id.rl_2);
        suggestRow = (RelativeLayout) findViewById(R.id.rl_3);
        astroRow = (RelativeLayout) findViewById(R.id.rl_4);
        aboutRow = (RelativeLayout) findViewById(R.id.rl_5);
        row6 = (RelativeLayout) findViewById(R.id.rl_6);
        marketRow = (RelativeLayout) findViewById(R.id.rl_7);
        blockRow = (RelativeLayout) findViewById(R.id.rl_9);
        teenagerRow = (RelativeLayout) findViewById(R.id.rl_teenager_model);
        noticeToggle = (ToggleButton) findViewById(R.id.tb_option_notice);
        voipToggle = (ToggleButton) findViewById(R.id.tb_option_voip);
        responderToggle = (ToggleButton) findViewById(R.id.tb_option_responder);
        messageToggle = (ToggleButton) findViewById(R.id.tb_option_message);
        voipInfoText = (TextView) findViewById(R.id.tv_voip_info);
        cacheSizeText = (TextView) findViewById(R.id.tv_cache);
        versionText = (TextView) findViewById(R.id.tv_version);
        logoutButton = (Button) findViewById(R.id.log_out);
        TextView optionTitleText = (TextView) findViewById(R.id.tv_app_title);
        optionTitleText.setText("设置");
        optionTitleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titleClickCount++;
            }
        });
        // 保存的值与开关状态相反
        if (!PrefsUtil.getBoolean("isOpen")) {
            noticeToggle.setChecked(true);
        } else {
            noticeToggle.setChecked(false);
        }
        if (!PrefsUtil.getBoolean("responderOpen")) {
            responderToggle.setChecked(true);
        } else {
            responderToggle.setChecked(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this);
    }

    /**
     * The rows and the logout button share this activity's onClick. Each of the four switches gets
     * its own listener.
     */
    private void initListeners() {
        logoutButton.setOnClickListener(this);
        cacheRow.setOnClickListener(this);
        suggestRow.setOnClickListener(this);
        astroRow.setOnClickListener(this);
        aboutRow.setOnClickListener(this);
        row6.setOnClickListener(this);
        marketRow.setOnClickListener(this);
        blockRow.setOnClickListener(this);
        teenagerRow.setOnClickListener(this);
        noticeToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LogUtil.d("webView", isChecked);
                // Checked stores isOpen=false and adds calendar entries built from
                // ItemDbHelper.getSelfDoc(). Unchecked stores true and deletes all calendar
                // entries, so the saved value stays the inverse of the switch.
                if (isChecked) {
                    PrefsUtil.setBoolean("isOpen", false);
                    CalendarHelper.addCalendar(OptionActivity.this, ItemDbHelper.getSelfDoc());
                } else {
                    PrefsUtil.setBoolean("isOpen", true);
                    CalendarHelper.deleteAllCalendar(OptionActivity.this);
                }
            }
        });

        voipToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LogUtil.d("webView", isChecked);
                // The server receives 1 for checked and -1 for unchecked. The progress dialog
                // stays up until either callback dismisses it. On failure the server message is
                // shown as a toast and the switch keeps its new position.
                int status;
                if (isChecked) {
                    status = 1;
                } else {
                    status = -1;
                }
                showDialog();
                ApiClient.getInstance().setVoipStatus(status, new ApiCallback() {
                    @Override
                    public void success(JSONObject jsonObject) {
                        LogUtil.d("setVoipStatus", "success ----- " + jsonObject.toString());
                        dismissDialog();
                    }

                    @Override
                    public void fail(String msg) {
                        LogUtil.d("setVoipStatus", "fail ----- " + msg);
                        dismissDialog();
                        ToastUtil.show(OptionActivity.this, msg);
                    }

                    @Override
                    public void check(String message) {

                    }
                });
            }
        });
        responderToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Keeps the same inverted convention as isOpen: checked saves false and unchecked
                // saves true.
                if (isChecked) {
                    PrefsUtil.setBoolean("responderOpen", false);
                } else {
                    PrefsUtil.setBoolean("responderOpen", true);
                }
            }
        });
        messageToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Sends "on" or "off" to match the new state. Both outcomes are only logged, so
                // the switch shows the new state whatever the server replies.
                if (isChecked) {
                    ApiClient.getInstance().setPrivateMsgToggle("on", new ApiCallback() {
                        @Override
                        public void success(JSONObject jsonObject) {
                            LogUtil.d("setPrivateMsgToggle", "isChecked: ===== " + isChecked + " ----- " + jsonObject.toString());
                        }

                        @Override
                        public void fail(String msg) {
                            LogUtil.d("setPrivateMsgToggle", "fail ===== " + msg);
                        }

                        @Override
                        public void check(String message) {

                        }
                    });
                } else {
                    ApiClient.getInstance().setPrivateMsgToggle("off", new ApiCallback() {
                        @Override
                        public void success(JSONObject jsonObject) {
                            LogUtil.d("setPrivateMsgToggle", "isChecked: ----- " + isChecked + " ----- " + jsonObject.toString());

                        }

                        @Override
                        public void fail(String msg) {
                            LogUtil.d("setPrivateMsgToggle", "fail ----- " + msg);
                        }

                        @Override
                        public void check(String message) {

                        }
                    });
                }
            }
        });
    }

    /**
     * Any exception from CacheUtil is printed and the label keeps its old text. Called on create
     * and again after a cache clear.
     */
    private void showCacheSize() {
        try {
            String totalCacheSize = CacheUtil.getTotalCacheSize(this);
            cacheSizeText.setText(totalCacheSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes the hidden URL panel visible and fills its edit box with the current
     * ApiConfig.baseUrl.
     */
    private void showUrlOption() {
        LinearLayout ll_url = findViewById(R.id.ll_option_url);
        ll_url.setVisibility(View.VISIBLE);
        TextView textView = (TextView) findViewById(R.id.tv_option_config);
        final EditText editText = (EditText) findViewById(R.id.et_option);
        editText.setText(ApiConfig.baseUrl);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Called after super.finish() so the screen slides out to the right with no enter animation
     * for the screen below.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.activity_close_to_right);

    }

    /**
     * Shows the progress dialog, which either callback dismisses. optInt returns 0 for a missing
     * field, so a missing minSuppAmount shows the no-permission text.
     */
    private void loadVoipStatus() {
        showDialog();
        ApiClient.getInstance().getVoipStatus(new ApiCallback() {
            @Override
            public void success(JSONObject jsonObject) {
                LogUtil.d("getVoipStatus", "success ----- " + jsonObject.toString());
                int voipInfo = jsonObject.optInt("minSuppAmount");
                int voipStatus = jsonObject.optInt("status");
                // Any nonzero amount is divided by 100 with integer division, so 1250 shows
                // "（12元/小时）" and 50 shows "（0元/小时）".
                if (voipInfo == 0) {
                    voipInfoText.setText("（暂无权限接通电话）");
                } else {
                    voipInfoText.setText("（" + voipInfo / 100 + "元/小时）");
                }
                // Only a status of 1 checks the switch. If setChecked changes the state,
                // voipToggle's listener runs, which shows another dialog and posts the status back
                // through setVoipStatus.
                if (voipStatus == 1) {
                    voipToggle.setChecked(true);
                } else {
                    voipToggle.setChecked(false);
                }
                dismissDialog();
            }

            @Override
            public void fail(String msg) {
                LogUtil.d("getVoipStatus", "fail ----- " + msg);
                dismissDialog();
            }

            @Override
            public void check(String message) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only delegates to the superclass, so results from screens started here are not handled.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Type 3 asks to clear the cache and type 8 asks to log out. Any other value builds a dialog
     * with a null title and message whose confirm button only dismisses it. The button labelled
     * cancel is the positive one and only dismisses; the action runs from the negative button
     * labelled confirm.
     */
    private void showConfirmDialog(final int type) {
        String title = null;
        String msg = null;
        if (type == 3) {
            title = "确定要清除缓存吗？";
        } else if (type == 8) {
            title = "确定要退出登录吗？";
            msg = "确定真的要退出登录吗？";
        }
        confirmDialog = new com.valrato.cc.view.MessageDialog(OptionActivity.this)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDialog.dismiss();
                    }
                })
                .setNegativeButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDialog.dismiss();
                        if (type == 3) {
                            // The cache and files are cleared before showCacheSize runs, so the
                            // label shows the size after clearing.
                            CacheUtil.clearAllCache(OptionActivity.this);
                            FileUtil.cleanFiles(OptionActivity.this);
                            ToastUtil.show(OptionActivity.this, R.string.clear_finish);
                            showCacheSize();
                            FileInitializer fileInitializer = null;
                            fileInitializer.createAllFiles();
                        } else if (type == 8) {
                            // Logout shows a wait dialog, cancels every notification of this app,
                            // clears unread status in RongIM and only then resets the account.
                            showDialogWithText(getString(R.string.waite_time));
                            //获得通知栏的管理器
                            NotificationManager manger = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                            if (manger != null) {
                                //清空所有的通知
                                manger.cancelAll();
                            }
                            // Unread status is cleared for both the PRIVATE and the SYSTEM
                            // conversation type of each of two fixed target IDs.
                            RongIMClient.getInstance().clearMessagesUnreadStatus(Conversation.ConversationType.PRIVATE, "stffo6dolarasrkmcst03xli46zc");
                            RongIMClient.getInstance().clearMessagesUnreadStatus(Conversation.ConversationType.SYSTEM, "stffo6dolarasrkmcst03xli46zc");
                            RongIMClient.getInstance().clearMessagesUnreadStatus(Conversation.ConversationType.PRIVATE, "stff4551f4edf7d68c72c949f0fa");
                            RongIMClient.getInstance().clearMessagesUnreadStatus(Conversation.ConversationType.SYSTEM, "stff4551f4edf7d68c72c949f0fa");
                            // Runs last, after notifications and unread counts have been cleared
                            // for the current session.
                            AccountManager.getInstance().resetAccount(OptionActivity.this);
                        }
                    }
                });
        confirmDialog.show();
    }

    /**
     * 文件不存在时从 assets 拷贝到缓存目录
     */
    private void createAssetFile(String fileName) {
        // An existing file is left as it is and never overwritten. The check path and the write
        // path both resolve to the same file under PrefsUtil.getFileCachePath().
        File file = new File(PrefsUtil.getFileCachePath() + "/" + fileName);
        LogUtil.d("createFile", file.exists());
        try {
            if (!file.exists()) {
                InputStream fis = getAssets().open(fileName);
                File outAssetFile = new File(PrefsUtil.getFileCachePath(), fileName);
                OutputStream fos = new FileOutputStream(outAssetFile);
                copyStream(fis, fos);
                if (fis != null) {
                    fis.close();
                }
                fos.flush();
                fos.close();
            }
        } catch (IOException e) {
            // An IOException while opening or copying is printed and not rethrown, so callers get
            // no sign of failure.
            e.printStackTrace();
        }
    }

    /**
     * Reads up to 1024 bytes at a time until read returns -1, and writes only byteCount bytes so a
     * short last chunk is not padded. Neither stream is closed here; the caller owns both.
     */
    private void copyStream(InputStream inStream, OutputStream outStream) throws IOException {
        int byteCount;
        byte[] buffer = new byte[1024];
        while ((byteCount = inStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, byteCount);
        }
    }

    /**
     * Returns without sharing when UrlBuilder.shareUrl is null or empty. Otherwise it builds a
     * web-URL share with the icon key "cecelogo" as thumbnail, the given title and a fixed
     * description.
     */
    private void share(String title) {
        String url = UrlBuilder.shareUrl;
        if (TextUtils.isEmpty(url)) return;
        String imageUrl = UrlBuilder.getQiniuUserIcon("cecelogo");
        new ShareBuilder(currentActivity).setShareType(ShareType.WEBURL)
                .setInternetCallbackContent("9")
                .withWeb(url)
                .setWebThumbImage(imageUrl)
                .setWebTitle(title)
                .setWebDescription("8000位占星师为你在线解答情感问题；每日精准个人运势+专业报告")
                .commonShare();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_2://缓存清理
                showConfirmDialog(3);
                break;
            case R.id.rl_3://提交建议
                // A non-empty url from the server opens through PageRouter. An empty url and a
                // failed request both fall back to CommunityServiceActivity with groupId
                // "service".
                ApiClient.getInstance().getSuggestUrl(new ApiCallback() {
                    @Override
                    public void success(JSONObject jsonObject) {
                        LogUtil.d("getSuggestUrl", "success ----- " + jsonObject.toString());
                        if (!TextUtils.isEmpty(jsonObject.optString("url"))) {
                            PageRouter.goUrl(OptionActivity.this, jsonObject.optString("url"));
                        } else {
                            Intent intent = new Intent(OptionActivity.this, CommunityServiceActivity.class);
                            intent.putExtra("groupId", "service");
                            ActivityUtil.startActivitySlideInRight(OptionActivity.this, intent);
                        }
                    }

                    @Override
                    public void fail(String msg) {
                        LogUtil.d("getSuggestUrl", "fail ----- " + msg);
                        Intent intent = new Intent(OptionActivity.this, CommunityServiceActivity.class);
                        intent.putExtra("groupId", "service");
                        ActivityUtil.startActivitySlideInRight(OptionActivity.this, intent);
                    }

                    @Override
                    public void check(String message) {

                    }
                });
                break;
            case R.id.rl_4:
                share("测测星座：你的情感专家");
                break;
            case R.id.rl_5:
                ActivityUtil.startActivitySlideInRight(OptionActivity.this, AboutUsActivity.class);
                break;
            case R.id.log_out:
                showConfirmDialog(8);
                break;
            case R.id.rl_7:
                try {
                    // Clears this app's preferred-activity defaults, then opens the store details
                    // page for this package. When Build.BRAND is exactly "HUAWEI", the intent is
                    // pinned to that brand's store package. Any exception while starting it shows
                    // the no-store toast.
                    getPackageManager()
                            .clearPackagePreferredActivities(getPackageName());

                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
                    marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (Build.BRAND.equals("HUAWEI")) {
                        marketIntent.setPackage("com.huawei.appmarket");
                    }
                    ActivityUtil.startActivitySlideInRight(OptionActivity.this, marketIntent);
                } catch (Exception e) {
                    ToastUtil.show(OptionActivity.this, "你还没有安装应用市场");
                }
                break;
            case R.id.rl_9:
                ActivityUtil.startActivitySlideInRight(OptionActivity.this, UserBlockActivity.class);
                break;
            case R.id.rl_teenager_model:
                // Parameters start with "&", so they are added to a query string that
                // teenagerModeUrl already carries. For example, user 42 with teenager mode on gets
                // "&userId=42&type=1".
                PageRouter.goUrl(currentActivity, AppConfig.teenagerModeUrl.concat("&userId=").concat(PrefsUtil.getUserId()).concat("&type=").concat(AppConfig.teenagerMode ? "1" : "0"));
                break;
        }
    }

    /**
     * EventBus delivers this on the main thread. A null model is ignored, and isTeegager picks
     * which of the two toasts is shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showTeegagerToast(ShowTeenagerToastModel model) {
        if (model != null) {
            if (model.isTeegager) {
                ToastUtil.show(currentActivity, "已开启青少年模式");
            } else {
                ToastUtil.show(currentActivity, "青少年模式已关闭");
            }
        }
    }
}
