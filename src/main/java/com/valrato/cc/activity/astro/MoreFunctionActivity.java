/*
 * Shows a "more tools" menu whose public methods taking a View act as button handlers, each
 * sending the user to a chart, test, search or map screen, or to a web page. The chart tools share
 * one gate: loginState caches the result of LoginChecker.checkLoginAndItem, which sends the user
 * to the login screen when not logged in, or to a dialog offering to add a self profile when none
 * exists. Once the result is OK, the gate is not run again for the life of this activity. The
 * itemId extra from the launching intent is forwarded to the chart screens and the map. Location
 * access for the map goes through EasyPermissions, whose callbacks open the map after a grant or
 * offer the system settings after a permanent denial, and opening and closing of the page are
 * reported to MemberService in onCreate and onDestroy.
 */
package com.valrato.cc.activity.astro;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.socks.library.KLog;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.acg.AcgMapActivity;
import com.valrato.cc.activity.account.UserLoginForWxActivity;
import com.valrato.cc.activity.chart.AbstractChartActivity;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.cecehelper.ItemDbHelper;
import com.valrato.cc.cecehelper.DialogHelper;
import com.valrato.cc.cecehelper.PageRouter;
import com.valrato.cc.data.AstroUtil;
import com.valrato.cc.service.MemberService;
import com.valrato.cc.service.ServiceFactory;
import com.valrato.cc.model.Item3;
import com.valrato.cc.mvp.astrochart.AstroAllViewActivity;
import com.valrato.cc.mvp.find.FindPeopleNoVipLoadingActivity;
import com.valrato.cc.mvp.find.FindPeopleShowActivity;
import com.valrato.cc.mvp.find.FindPeopleWithAstroActivity;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.utils.AppConfig;
import com.valrato.cc.utils.LoginChecker;
import com.valrato.cc.view.MessageDialog;
import com.valrato.cc5.R;

import java.util.List;

import org.json.JSONObject;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements the EasyPermissions callbacks so that the location request made in acg() ends in
 * onPermissionsGranted or onPermissionsDenied. The -1 start value of loginState is none of the
 * three states in its comment, so the first gated tap always runs the checker.
 */
public class MoreFunctionActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks{


    /**
     * onActivityResult matches this code to react to the result of the birth-time correction page
     * opened by birthdayTest.
     */
    private static final int REQUEST_CODE_BIRTH_CORRECTION = 1010;

    /**
     * 幸运地图
     */
    private static final int REQUEST_CODE_LOCATION = 2580;

    // 登录检查结果：0 已通过，1 未登录，2 无本人档案
    private int loginState = -1;
    /**
     * Holds the dialog last built by showAddDocDialog so its button listeners can dismiss it; each
     * call replaces the reference.
     */
    private MessageDialog messageDialog;
    // 当前显示的档案itemId
    private String itemId;
    /**
     * The birth and map unread dots are only ever made visible in initViews, and each is hidden
     * again when its entry is tapped.
     */
    private ImageView birthUnreadIcon;
    private ImageView acgUnreadIcon;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_astro_function);
        // initViews must run before any button can be tapped, because the handlers read itemId and
        // the unread icon fields it sets.
        initViews();
        //统计
        ServiceFactory.create(MemberService.class).openFunctionPage("幸运地图");
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        // May be null when the launcher passed no extra; it is forwarded unchanged to the chart
        // screens and to AcgMapActivity.
        itemId = getIntent().getStringExtra("itemId");

        textView = (TextView) findViewById(R.id.tv_app_title);
        textView.setText("更多工具");
        acgUnreadIcon = (ImageView) findViewById(R.id.iv_acg_unread);
        birthUnreadIcon = (ImageView) findViewById(R.id.iv_birth_unread);
        boolean isAcgShowed = PrefsUtil.getBoolean("isAcgShowed");
        // The dot shows only while the flag has never been set and the stored version code equals
        // 82000. Once the entry is tapped, the flag is persisted as true and the dot stays hidden
        // on later launches.
        if(!isAcgShowed && PrefsUtil.getVersionCode(this) == 82000){
            acgUnreadIcon.setVisibility(View.VISIBLE);
        }
        boolean isBirthShowed = PrefsUtil.getBoolean("isBirthShowed");
        if(!isBirthShowed && PrefsUtil.getVersionCode(this) == 82000){
            birthUnreadIcon.setVisibility(View.VISIBLE);

        }
    }

    /**
     * 生时校正
     *
     * @param view The view
     */
    public void birthdayTest(View view) {
        // The dot is hidden and the flag persisted before navigating, so the dot is already gone
        // when the user comes back.
        birthUnreadIcon.setVisibility(View.GONE);
        PrefsUtil.setBoolean("isBirthShowed", true);
        // The page is opened for result so that onActivityResult can show the add-profile success
        // dialog when it reports a new profile.
        PageRouter.goForResult(currentActivity, AppConfig.url_birthday_shaving + "?menu=none&finish=not",
                "生时校正", REQUEST_CODE_BIRTH_CORRECTION);
    }

    /**
     * 星盘
     *
     * @param view the view
     */
    public void toolAstro(View view) {
        // The click is recorded before the gate, so it is logged even when the user is then sent
        // to login or to the add-profile dialog.
        PageRouter.recordUserClicks(AstroUtil.TOOL_ASTRO, null);

        // A cached OK skips the checker entirely; a NOT_LOGGED_IN or NO_PROFILE result is stored
        // but re-checked on the next tap, because it is not OK.
        if (loginState != LoginChecker.OK) {
            loginState = LoginChecker.checkLoginAndItem();
            if (loginState == LoginChecker.NOT_LOGGED_IN) {
                ActivityUtil.startActivitySlideInRight(this, UserLoginForWxActivity.class);
                return;
            } else if (loginState == LoginChecker.NO_PROFILE) {
                showAddDocDialog("添加档案后全部测试任意玩");
                return;
            }
        }

        // 启动盘面活动
        Intent intentAstro = new Intent(MoreFunctionActivity.this, AstroAllViewActivity.class);
        intentAstro.putExtra("itemId", itemId);
        // All chart tools open AstroAllViewActivity with the same itemId and differ only in this
        // value: 0 here, 1 for bazi, 2 for ziwei, 3 for lingshu and 4 for the 28 xiu.
        intentAstro.putExtra("position", 0);
        ActivityUtil.startActivitySlideInRight(this, intentAstro);
    }

    /**
     * 紫微
     *
     * @param view The view
     */
    public void toolZiwei(View view) {
        PageRouter.recordUserClicks(AstroUtil.TOOL_ZIWEI, null);

        // Same gate as toolAstro, sharing the cached loginState, so passing it in any chart tool
        // passes it for all of them.
        if (loginState != LoginChecker.OK) {
            loginState = LoginChecker.checkLoginAndItem();
            if (loginState == LoginChecker.NOT_LOGGED_IN) {
                ActivityUtil.startActivitySlideInRight(this, UserLoginForWxActivity.class);
                return;
            } else if (loginState == LoginChecker.NO_PROFILE) {
                showAddDocDialog("添加档案后全部测试任意玩");
                return;
            }
        }
        Intent intentZiwei = new Intent(MoreFunctionActivity.this, AstroAllViewActivity.class);
        intentZiwei.putExtra("itemId", itemId);
        intentZiwei.putExtra("position", 2);
        ActivityUtil.startActivitySlideInRight(this, intentZiwei);
    }

    /**
     * 八字
     *
     * @param view The view
     */
    public void toolBazi(View view) {
        PageRouter.recordUserClicks(AstroUtil.TOOL_BAZI, null);

        if (loginState != LoginChecker.OK) {
            loginState = LoginChecker.checkLoginAndItem();
            if (loginState == LoginChecker.NOT_LOGGED_IN) {
                ActivityUtil.startActivitySlideInRight(this, UserLoginForWxActivity.class);
                return;
            } else if (loginState == LoginChecker.NO_PROFILE) {
                showAddDocDialog("添加档案后全部测试任意玩");
                return;
            }
        }
        //启动八字活动
        Intent intent = new Intent(MoreFunctionActivity.this, AstroAllViewActivity.class);
        intent.putExtra("itemId", itemId);
        intent.putExtra("position", 1);
        ActivityUtil.startActivitySlideInRight(this, intent);
    }

    /**
     * 灵数
     *
     * @param view The view
     */
    public void toolLingshu(View view) {
        PageRouter.recordUserClicks(AstroUtil.TOOL_LINGSHU, null);

        if (loginState != LoginChecker.OK) {
            loginState = LoginChecker.checkLoginAndItem();
            if (loginState == LoginChecker.NOT_LOGGED_IN) {
                ActivityUtil.startActivitySlideInRight(this, UserLoginForWxActivity.class);
                return;
            } else if (loginState == LoginChecker.NO_PROFILE) {
                showAddDocDialog("添加档案后全部测试任意玩");
                return;
            }
        }
        Intent intent_ls = new Intent(MoreFunctionActivity.this, AstroAllViewActivity.class);
        intent_ls.putExtra("itemId", itemId);
        intent_ls.putExtra("position", 3);
        ActivityUtil.startActivitySlideInRight(this, intent_ls);
    }

    /**
     * 骰子
     *
     * @param view The view
     */
    public void toolDice(View view) {
        PageRouter.recordUserClicks(AstroUtil.TOOL_DICE, null);
        // Dice and tarot run no login or profile check.
        ActivityUtil.startActivitySlideInRight(this, DiceActivity.class);
    }

    /**
     * 塔罗牌
     *
     * @param view The view
     */
    public void toolTarot(View view) {
        PageRouter.recordUserClicks(AstroUtil.TOOL_TAROT, null);
        ActivityUtil.startActivitySlideInRight(this, TarotActivity.class);
    }

    /**
     * 二十八星宿
     *
     * @param view The view
     */
    public void tool28xiu(View view) {
        PageRouter.recordUserClicks(AstroUtil.TOOL_28XIU, null);

        if (loginState != LoginChecker.OK) {
            loginState = LoginChecker.checkLoginAndItem();
            if (loginState == LoginChecker.NOT_LOGGED_IN) {
                ActivityUtil.startActivitySlideInRight(this, UserLoginForWxActivity.class);
                return;
            } else if (loginState == LoginChecker.NO_PROFILE) {
                showAddDocDialog("添加档案后全部测试任意玩");
                return;
            }
        }
        Intent intentXiu = new Intent(MoreFunctionActivity.this, AstroAllViewActivity.class);
        intentXiu.putExtra("itemId", itemId);
        intentXiu.putExtra("position", 4);
        ActivityUtil.startActivitySlideInRight(this, intentXiu);
    }

    /**
     * 爱情
     *
     * @param view The view
     */
    public void toolLove(View view) {

        PageRouter.recordUserClicks(AstroUtil.TOOL_ZIWEI, null);
        if (loginState != LoginChecker.OK) {
            loginState = LoginChecker.checkLoginAndItem();
            if (loginState == LoginChecker.NOT_LOGGED_IN) {
                ActivityUtil.startActivitySlideInRight(this, UserLoginForWxActivity.class);
                return;
            } else if (loginState == LoginChecker.NO_PROFILE) {
                showAddDocDialog("添加档案后全部测试任意玩");
                return;
            }
        }
        // Unlike the other gated tools, no itemId is passed to DiscScoreActivity.
        Intent intentLove = new Intent(MoreFunctionActivity.this, DiscScoreActivity.class);
        ActivityUtil.startActivitySlideInRight(this, intentLove);
    }

    /**
     * 附近缘分
     *
     * @param view The view
     */
    public void toolNear(View view) {
        trackAction("Nearby");

        // Ignores loginState and checks only whether a self profile exists locally; with none, the
        // add-profile dialog is shown instead.
        if (ItemDbHelper.getSelfDoc() != null) {
            //启动附近缘分活动
            Intent intentNear = new Intent(MoreFunctionActivity.this, FindPeopleShowActivity.class);
            // The type extra selects the mode of FindPeopleShowActivity; toolBirth passes
            // "birthday" to the same screen.
            intentNear.putExtra("type", "nearby_people");
            ActivityUtil.startActivitySlideInRight(this, intentNear);
        } else {
            showAddDocDialog("添加档案后可立即查看");
        }

    }

    /**
     * 测智商
     *
     * @param view The view
     */
    public void toolIQ(View view) {
        //启动测智商
        PageRouter.goUrl(currentActivity, AppConfig.url_IQ);
    }

    /**
     * 职业测试
     *
     * @param view The view
     */
    public void toolProfession(View view) {
        //启动职业测试
        PageRouter.goUrl(currentActivity, AppConfig.url_faces);
    }

    /**
     * 面相
     *
     * @param view The view
     */
    public void mianXiang(View view) {
        //启动面相
        PageRouter.goUrl(currentActivity, "https://www.astro-app.example/p_engine/psychology/face/");
    }

    /**
     * 加载档案并打开心理页面
     */
    private void loadChartItem() {
        // 判断当前要加载的档案是否存在
        Item3 item = ItemDbHelper.getItemFromDbUtils(itemId);
        // The profile is looked up in the local database first; only when it is missing is a
        // loading dialog shown and the profile fetched from the server by itemId.
        if (item != null) {
            openPsychology(item);
        } else {
            showDialog();

            // 根据itemId获取item信息
            ApiCallback itemApiCallback = new ApiCallback() {

                @Override
                public void success(JSONObject ret) {
                    // 解析档案信息
                    String result = AbstractChartActivity.itemToJson(ret.optJSONObject("item"));
                    // If itemToJson yields null, nothing is opened, but the loading dialog is
                    // still dismissed. check and fail likewise only dismiss it and show no
                    // message.
                    if (result != null) {
                        Item3 item = Item3.parseJson(result);
                        openPsychology(item);
                    }
                    dismissDialog();
                }

                @Override
                public void check(String errorCode) {
                    dismissDialog();
                }

                @Override
                public void fail(String error) {
                    dismissDialog();
                }
            };
            ApiClient.getInstance().getChartItem(itemId, null, itemApiCallback);
        }
    }

    /**
     * 打开心理学页面
     *
     * @param item 档案
     */
    private void openPsychology(Item3 item) {
        // 启动心理学活动
        Intent intent = new Intent(this, PsychologyActivity.class);
        intent.putExtra("itemId", item.itemId);
        // PsychologyActivity reads these four extras back for its header; item.sun is sent as
        // itemIcon and becomes part of a drawable resource name there.
        intent.putExtra("itemIcon", item.sun);
        intent.putExtra("itemName", item.name);
        intent.putExtra("netIconUrl", item.iconUrl);
        ActivityUtil.startActivitySlideInRight(this, intent);
    }

    /**
     * 生日搜查
     *
     * @param view The view
     */
    public void toolBirth(View view) {
        if (ItemDbHelper.getSelfDoc() != null) {
            // A value of 1 opens the result screen directly; any other value sends the user to
            // FindPeopleNoVipLoadingActivity. Both receive type "birthday", and neither path
            // consults loginState.
            if (PrefsUtil.lvar("ac_vip_limited") == 1L) {
                Intent intent_birth = new Intent(MoreFunctionActivity.this, FindPeopleShowActivity.class);
                intent_birth.putExtra("type", "birthday");
                ActivityUtil.startActivitySlideInRight(MoreFunctionActivity.this, intent_birth);
            } else {
                Intent intent_birth = new Intent(MoreFunctionActivity.this, FindPeopleNoVipLoadingActivity.class);
                intent_birth.putExtra("type", "birthday");
                ActivityUtil.startActivitySlideInRight(MoreFunctionActivity.this, intent_birth);
            }


        } else {
            showAddDocDialog("添加档案后可立即查看");
        }
    }

    /**
     * 星缘
     *
     * @param view The view
     */
    public void toolFind(View view) {
        // Opens with no login or profile check.
        ActivityUtil.startActivitySlideInRight(this, FindPeopleWithAstroActivity.class);

    }


    /**
     * 添加档案
     *
     * @param msg The msg
     */
    private void showAddDocDialog(String msg) {
        // The button set through setPositiveButton carries the cancel label and only dismisses.
        // The one set through setNegativeButton carries the confirm label and opens the
        // add-profile page before dismissing.
        messageDialog = new MessageDialog(this).setTitle(msg).setMessage(null)
                .setPositiveButton("取消", new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        messageDialog.dismiss();
                    }
                }).setNegativeButton("确定", new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        openAddDoc();
                        messageDialog.dismiss();
                    }
                });
        messageDialog.show();
    }

    /**
     * 开启新增档案页面
     */
    private void openAddDoc() {
        Intent toAddDoc = new Intent(this, AddDocActivity.class);
        toAddDoc.putExtra("selfMode", true);
        // selfMode asks for the user's own profile. onActivityResult only reacts to
        // REQUEST_CODE_BIRTH_CORRECTION, so the result under 1101 is not acted on here.
        ActivityUtil.startActivityForResultSlideInRight(this, toAddDoc, 1101);
    }

    public void acg(View view) {
        // The dot is cleared and the flag persisted before the permission check, so the entry
        // counts as seen even if location access is then refused.
        acgUnreadIcon.setVisibility(View.GONE);

        PrefsUtil.setBoolean("isAcgShowed", true);

        //判断权限
        String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION};
        // Below API 23, dangerous permissions are granted at install time, so the map opens
        // without a runtime request.
        if(Build.VERSION.SDK_INT >= 23){
            if (EasyPermissions.hasPermissions(this, perms)) {

                AcgMapActivity.open(this, itemId);

            } else {
                // When the request is answered, onRequestPermissionsResult hands the result to
                // EasyPermissions, which calls onPermissionsGranted or onPermissionsDenied with
                // REQUEST_CODE_LOCATION.
                EasyPermissions.requestPermissions(this, getResources()
                        .getString(R.string.cece_location_permission), REQUEST_CODE_LOCATION, perms);
            }
        }else{
            AcgMapActivity.open(this, itemId);

        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only when the correction page returns result code 1020 with a non-empty itemId
        // extra; the profile is then loaded from the local database and passed to the success
        // dialog as found.
        if(requestCode == REQUEST_CODE_BIRTH_CORRECTION && resultCode == 1020){
            if(data != null){
                // This local variable shadows the field, so the itemId used by the chart tools and
                // the map is not changed.
                String itemId = data.getStringExtra("itemId");
                if(!TextUtils.isEmpty(itemId)){
                    Item3 item3 = ItemDbHelper.getItemFromDbUtils(itemId);
                    DialogHelper.showAddDocSuccessDialog(currentActivity, item3);
                }
            }
        }

    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        KLog.d("sssssssss");
        // Only the location request code reopens the map, using the field itemId captured in
        // initViews.
        if (requestCode == REQUEST_CODE_LOCATION) {
            KLog.d("sssssssaaaaaaa");
            AcgMapActivity.open(this, itemId);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The result is handed to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // Only a permanent denial leads to the settings dialog; after an ordinary denial nothing
        // happens, and the user can tap the map entry again to be asked once more.
        if (EasyPermissions.somePermissionPermanentlyDenied(currentActivity, perms)) {
            new AppSettingsDialog.Builder(currentActivity)
                    .setTitle("提示")
                    .setRationale("幸福地图功能需要开启定位权限，是否开启？")
                    .setPositiveButton("是")
                    .setNegativeButton("否")
                    .build().show();

        }
    }

    @Override
    protected void onDestroy() {
        // The same label as in onCreate pairs the close report with the open report; it is sent
        // before super.onDestroy.
        ServiceFactory.create(MemberService.class).closeFunctionPage("幸运地图");
        super.onDestroy();
    }
}
