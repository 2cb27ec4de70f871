/*
 * Runs the launch screen. After the window is laid out, it asks StartPresenter to load a splash
 * banner, and it serves as the StartView the presenter drives to show the banner, count down,
 * follow a banner link and leave. Leaving goes to the WeChat login screen when no user id is
 * stored, and otherwise to MainActivity, carrying any router extra and notice. onCreate also
 * uploads stored log files when their folder exists and asks for the phone-state permission.
 * Install tracking is sent once the permission outcome is known, or at once below API 23, and
 * again from onDestroy.
 */
package com.valrato.cc.start.view;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import com.channel.apk.reader.ChannelHelper;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lidroid.xutils.BitmapUtils;
import com.ixnefen.psloglib.PSLogManager;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.valrato.cc.activity.account.UserInfoActivity;
import com.valrato.cc.activity.account.UserLoginForWxActivity;
import com.valrato.cc.cecehelper.EventTracker;
import com.valrato.cc.cecehelper.ItemDbHelper;
import com.valrato.cc.cecehelper.PageRouter;
import com.valrato.cc.model.Notice;
import com.valrato.cc.mvp.base.BasePresenter;
import com.valrato.cc.mvp.base.BasePresenterActivity;
import com.valrato.cc.mvp.main.MainActivity;
import com.valrato.cc.start.contract.StartContract;
import com.valrato.cc.start.presenter.StartPresenter;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.LogUtil;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc5.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class StartActivity extends BasePresenterActivity implements View.OnClickListener, StartContract.StartView {

    private Intent nextIntent;
    private ImageView bannerImage;
    private RelativeLayout logoLayout;
    private RelativeLayout baneerLayout;
    private StartPresenter startPresenter;
    private TextView mTvLastTime;
    /**
     * The presenter sets and reads this flag through setShowScreen and getShowScreen; this class
     * only stores it.
     */
    private boolean showScreen;

    @Override
    protected BasePresenter createPresenter() {
        // createPresenter delegates to createStartPresenter, which also stores the presenter in
        // startPresenter for later calls.
        return createStartPresenter();
    }

    /**
     * Must store the presenter in startPresenter, because showBanner, onClick and onDestroy use
     * that field rather than the value returned here.
     */
    protected StartPresenter createStartPresenter() {
        startPresenter = new StartPresenter(this);
        return startPresenter;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setBackgroundColor(Color.WHITE);

        // 显示闪屏广告
        getWindow().getDecorView().post(() -> showBanner());

        //上传日志
        initLogUpload();
        //检测权限
        checkPermissions();

    }

    /**
     * 展示闪屏广告
     */
    private void showBanner() {
        // Runs from the post queued in onCreate, after the layout is set up, and passes the ad id
        // from PrefsUtil.getClipData to the presenter.
        String adId = PrefsUtil.getClipData(currentActivity);
        startPresenter.initBanner(adId);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_start;
    }

    @Override
    protected void initScreen() {
        super.initScreen();
        // initViews creates nextIntent, which setNotice and jumpToMain write to, so those
        // presenter callbacks depend on initScreen having run.
        initViews();
    }

    private void initViews() {
        baneerLayout = (RelativeLayout) findViewById(R.id.rl_banner);
        LinearLayout mJumpLinearLayout = (LinearLayout) findViewById(R.id.jump_baner);
        bannerImage = (ImageView) findViewById(R.id.iv_banner);
        mTvLastTime = (TextView) findViewById(R.id.tv_last_time);
        logoLayout = (RelativeLayout) findViewById(R.id.rl_logo);

        bannerImage.setOnClickListener(this);
        mJumpLinearLayout.setOnClickListener(this);

        EventTracker.getInstance(this).addUserEvent("app_init");


        // 闪屏结束后跳转的页面
        nextIntent = new Intent(this, MainActivity.class);
    }

    private void jumpToMain() {
        Intent intent = getIntent();
        if (intent != null) {
            // Copies the launching intent's router extra onto the next intent, null included, so
            // MainActivity gets the same route.
            nextIntent.putExtra("router", intent.getStringExtra("router"));
        }
        startActivity(nextIntent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        startPresenter.removeHandler();

        // Sends install tracking again on the way out; trackInstallation catches its own
        // exceptions, so this cannot break destruction.
        trackInstallation();
    }

    @Override
    protected void onStatusBarReady() {
    }

    @Override
    protected boolean isLightStatusBar() {
        return true;
    }

    @Override
    public ImageView getScreeImageView() {
        return bannerImage;
    }

    @Override
    public void setScreeImageVisible() {
        baneerLayout.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(baneerLayout, View.VISIBLE);
        logoLayout.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(logoLayout, View.GONE);
    }

    @Override
    public void setShowTime(int time) {
        mTvLastTime.setText(time + "s");
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            // A banner tap calls skipIn and then go; the skip button calls only skipIn and logs a
            // skip event.
            case R.id.iv_banner:
                startPresenter.skipIn();
                startPresenter.go();
                break;
            case R.id.jump_baner:
                startPresenter.skipIn();
                EventTracker.getInstance(this).addUserEvent("click_start_skip");
                break;
        }
    }

    @Override
    public boolean getShowScreen() {
        return showScreen;
    }

    @Override
    public void setShowScreen(boolean showScreen) {
        this.showScreen = showScreen;
    }

    @Override
    public BitmapUtils getBitmapUtils() {
        return ItemDbHelper.getBitmapUtils(this);
    }

    @Override
    public int getScreenWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    @Override
    public void startActivityByType() {
        // An empty or null stored user id sends the user to the login screen instead of
        // MainActivity. Either way this activity then finishes.
        if (TextUtils.isEmpty(PrefsUtil.getUserId())) {
            startActivity(new Intent(this, UserLoginForWxActivity.class));
        } else {
            jumpToMain();
        }
        finish();
    }

    @Override
    public void goUrl(String url) {
        EventTracker.getInstance(this).addUserEvent("click_start_act");
        // Takes the third slash-separated segment as the user id and cuts it at the first '?'.
        // Example: "/snsuser/123?x=1" splits into ["", "snsuser", "123?x=1"], so the id is "123".
        // Other non-blank urls go to PageRouter; null or blank urls only log the click event.
        if (url != null && url.contains("/snsuser")) {
            Intent intent = new Intent(StartActivity.this, UserInfoActivity.class);
            String[] split = url.split("/");
            if (split[2].contains("?")) {
                String substring = split[2].substring(0, split[2].indexOf("?"));
                intent.putExtra("id", substring);
            } else {
                intent.putExtra("id", split[2]);
            }
            intent.putExtra("type", "chat");
            ActivityUtil.startActivitySlideInRight(this, intent);

        } else if (StringUtils.isNotBlank(url)) {
            PageRouter.goUrl(this, url);

        }
    }

    @Override
    public void setNotice(Notice notice) {
        // Works only after initViews has created nextIntent; the notice then reaches MainActivity
        // through jumpToMain.
        nextIntent.putExtra("notice", notice);
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0, 0 turns off the exit animation on every finish, including the one in
        // startActivityByType.
        overridePendingTransition(0, 0);
    }


    private static final int REQUEST_CODE_PERMISSION = 110;
    private PSLogManager logManager;

    /**
     * Stays empty unless READ_PHONE_STATE was already granted when initLogUpload ran; it is part
     * of the uploaded archive name.
     */
    private String imei = "";

    private void initLogUpload() {
        //检查手机状态获取权限
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {//已经获得权限
            Log.i("webSocket", "已经获取到了手机状态权限");
            // checkPermissions asks for this permission only after this method returns, so on a
            // launch where it was never granted, imei stays empty.
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            imei = telephonyManager.getDeviceId();
        }
        Log.i("webSocket", "phoneImei = " + imei);

        // Upload happens only when the app-specific powerinfo folder under external storage
        // already exists; this code never creates it.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        String logFolder = path + "/Android/data/" + getPackageName() + "/files/powerinfo/";
        LogUtil.i("webSocket", "logFloder = " + logFolder);
        File logFile = new File(logFolder);
        if (logFile.exists()) {//文件夹存在
            LogUtil.i("webSocket", "目录存在呀");
            // logManager is assigned before uploadLogs is called, so the callback can reach it to
            // delete logs.
            logManager = new PSLogManager(logFolder, new PSLogManager.LogManagerCallback() {
                @Override
                public void onUploadResult(int i) {
                    LogUtil.i("webSocket", "onUploadResult i = " + i);
                    //上传成功=0
                    if (i == 0) {
                        logManager.deleteLogs("YOUR_COOP_ID");
                    }
                }

                @Override
                public void onCleanResult(int i) {
                    LogUtil.i("webSocket", "onCleanResult i = " + i);
                }
            });
            String device = Build.MODEL + "-Android" + Build.VERSION.RELEASE;
            // Joins package, version name, imei and user id with dashes, for example
            // pkg-2.1-<imei>-<userId>. An empty imei gives two dashes in a row, as in
            // pkg-2.1--<userId>.
            String zipName = getPackageName() + "-" + PrefsUtil.getVersionName(StartActivity.this) + "-" + imei + "-" + PrefsUtil.getUserId();
            LogUtil.i("webSocket", "\ncoopid = " + "YOUR_COOP_ID" + "\ndevice = " + device + "\nzipName = " + zipName + "\n" + "ndSelect = 48\nport = 84");
            logManager.uploadLogs("YOUR_COOP_ID", device, zipName, 48, 84);
        }
    }

    /**
     * 检测权限
     */
    private void checkPermissions() {
        try {
            //适配安卓6.0
            if (Build.VERSION.SDK_INT >= 23) {
                // Only one permission is ever added, so the list holds zero or one entry.
                List<String> mPermissionList = new ArrayList();
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {//申请手机状态获取权限
                    mPermissionList.add(Manifest.permission.READ_PHONE_STATE);
                } else {//已经获得权限
                    trackInstallation();
                }
                if (!mPermissionList.isEmpty()) {//申请权限
                    // The answer arrives in onRequestPermissionsResult, which sends install
                    // tracking whether or not the user granted it.
                    ActivityCompat.requestPermissions(this, mPermissionList.toArray(new String[mPermissionList.size()]), REQUEST_CODE_PERMISSION);
                }
            } else {//6.0以下
                trackInstallation();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 权限申请结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, @NonNull int[] grantResults) {
        try {
            // Runs whatever the request code or grant results are.
            trackInstallation();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * Reads the channel from the APK, falls back to a fixed name when it is empty or null, and
     * sends an AppInstall event through SensorsDataAPI. Every exception is caught and printed, so
     * callers need no handling. It runs from the permission path and again from onDestroy.
     */
    public void trackInstallation() {
        try {
            String channel = ChannelHelper.getChannel(getApplicationContext());
            if (TextUtils.isEmpty(channel)) {
                channel = "app360";
            }
            JSONObject properties = new JSONObject();
            properties.put("DownloadChannel", channel);
            SensorsDataAPI.sharedInstance().trackInstallation("AppInstall", properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
