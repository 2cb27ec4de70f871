/*
 * Builds the "me" tab of the home screen: it binds the profile header and entry rows, then routes
 * every click through one id switch that opens activities, web routes or server requests. The
 * profile is filled in two stages each time the tab becomes visible: first from values cached in
 * PrefsUtil, then from the getCert response, which also writes fresh values back to PrefsUtil. A
 * local self_item.db decides where the document entry leads and overrides the sex and sun sign
 * sent by the server. Tapping the avatar picks an image, onActivityResult uploads it, and postIcon
 * registers the resulting key with the server. The fragment registers on EventBus in initView and
 * unregisters in onDestroy so that YoungLockModel events can show or hide the restricted entries.
 */
package com.valrato.cc.mvp.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import astro.engine.SignNames;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.valrato.cc.activity.account.AccountManagerActivity;
import com.valrato.cc.activity.account.AccountManagerActivity2;
import com.valrato.cc.activity.account.BindMbOrUnActivity;
import com.valrato.cc.activity.account.OptionActivity;
import com.valrato.cc.activity.account.UserInfoActivity;
import com.valrato.cc.activity.astro.AddDocActivity;
import com.valrato.cc.activity.astro.DocSwiftListActivity;
import com.valrato.cc.activity.community.MyTopActivity;
import com.valrato.cc.activity.community.UserFollowAndFansActivity;
import com.valrato.cc.activity.live.LiveRoomActivity;
import com.valrato.cc.activity.valueadd.BuyGoldListActivity;
import com.valrato.cc.activity.valueadd.CeceVipActivity;
import com.valrato.cc.activity.valueadd.MyBalanceActivity;
import com.valrato.cc.activity.valueadd.MyProfitActivity;
import com.valrato.cc.activity.valueadd.MyStarActivity;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.api.UrlBuilder;
import com.valrato.cc.base.BaseFragment;
import com.valrato.cc.cecehelper.BitmapHelper;
import com.valrato.cc.cecehelper.EventBusHelper;
import com.valrato.cc.cecehelper.EventTracker;
import com.valrato.cc.cecehelper.ImagePicker;
import com.valrato.cc.cecehelper.PageRouter;
import com.valrato.cc.cecehelper.UserEventTracker;
import com.valrato.cc.cecehelper.ImageLoader;
import com.valrato.cc.lesson.view.activity.KnowledgeClassFirstPageListActivity;
import com.valrato.cc.model.Item3;
import com.valrato.cc.model.YoungLockModel;
import com.valrato.cc.mvp.consultticket.MyConsultTicketActivity;
import com.valrato.cc.mvp.pet.PetHomeActivity;
import com.valrato.cc.service.MemberService;
import com.valrato.cc.service.ServiceFactory;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc.util.StringUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.utils.AppConfig;
import com.valrato.cc5.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页->个人主页
 */
public class PersonalHomepageFragment extends BaseFragment {
    private static final String LOG_TAG = "PersonalHomepage666";
    private RelativeLayout lessonLayout;
    //用户标签
    private ImageView userLabelIcon;
    private RelativeLayout userCommLayout;
    private TextView selfCountText;
    private TextView selfNewText;
    private LinearLayout appAddLayout;
    private RelativeLayout shopLayout;
    private RelativeLayout callLayout;
    private RelativeLayout subjectLayout;
    //社区
    private RelativeLayout communityLayout;
    private RelativeLayout liveLayout;
    //爱宠
    private RelativeLayout petLayout;
    private TextView personIfVipText;
    /**
     * Taken from BitmapHelper in initView and used only inside the getCert callback to load the
     * label and live level icons.
     */
    private BitmapUtils bitmapUtils;
    //用户个人信息入口
    private RelativeLayout myAccountLayout;
    private ImageView liveLevelIcon;
    private RelativeLayout myStar2Layout;
    private ImageView manageUserIcon;
    private RelativeLayout myCollectionLayout;
    private LinearLayout headerLayout;
    private ImageView sexIcon;
    private TextView userTagText;
    private TextView userTag2Text;
    private LinearLayout infoLayout;
    private RelativeLayout myLessonLayout;
    private RelativeLayout addDocLayout;
    private RelativeLayout myAskLayout;
    private RelativeLayout myConsultTicketLayout;
    //个性背景
    private LinearLayout personalBgLayout;
    private RelativeLayout myStarLayout;
    private RelativeLayout myMedalLayout;
    private RelativeLayout mySettingLayout;
    private ImageView myselfIcon;
    private TextView myselfName;
    /**
     * Reloaded from PrefsUtil each time the tab becomes visible and then used to build the medal
     * and subject URLs and to post the avatar key; it is null until the first time the tab is
     * shown.
     */
    private String userId;
    /**
     * Filled by showUserInfo from the cached "userName" preference, never from the server
     * response.
     */
    private String userName;
    private TextView selfStarText;
    /**
     * Handle to the local "self_item.db". Its first Item3 row decides whether the document entry
     * adds a new record or lists the existing ones, and that row's sex and sun take priority over
     * the server's values.
     */
    private DbUtils selfItemDb;
    private TextView followText;
    private TextView funsText;
    //运营位
    private RelativeLayout preson1Layout;
    private RelativeLayout preson2Layout;
    private RelativeLayout preson3Layout;
    //收益管理
    private RelativeLayout incomeLayout;
    private RelativeLayout myVipLayout;
    //vip提示notice
    private ImageView vipTipIcon;
    private RelativeLayout myFocusLayout;
    private RelativeLayout myFuncsLayout;

    public PersonalHomepageFragment() {
        lazyLoad = false;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because a fragment's view is added to its container by the
        // fragment manager; attaching it here as well would add it twice.
        return inflater.inflate(R.layout.fragment_personal_homepage, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the register call in initView; without it EventBus keeps delivering
        // YoungLockModel events to this destroyed fragment and its views.
        EventBusHelper.unregister(this);
    }

    @Override
    protected void initView(View view) {
        // Registers before the views are bound. Subscriber delivery is on the main thread, so it
        // cannot run until initView returns and every view it touches is assigned.
        EventBusHelper.register(this);
        personalBgLayout = (LinearLayout) view.findViewById(R.id.lin_personal_bg);
        addDocLayout = (RelativeLayout) view.findViewById(R.id.rl_add_doc);
        myStarLayout = (RelativeLayout) view.findViewById(R.id.rl_my_star);
        myMedalLayout = (RelativeLayout) view.findViewById(R.id.rl_my_medal);
        incomeLayout = (RelativeLayout) view.findViewById(R.id.rl_income);
        mySettingLayout = (RelativeLayout) view.findViewById(R.id.rl_my_setting);
        myVipLayout = (RelativeLayout) view.findViewById(R.id.rl_my_vip);
        myselfIcon = (ImageView) view.findViewById(R.id.iv_myself_icon);
        myselfName = (TextView) view.findViewById(R.id.tv_myself_name);
        selfStarText = (TextView) view.findViewById(R.id.tv_self_star2);
        myFocusLayout = (RelativeLayout) view.findViewById(R.id.rl_my_fouces);
        myFuncsLayout = (RelativeLayout) view.findViewById(R.id.rl_my_funcs);
        appAddLayout = (LinearLayout) view.findViewById(R.id.iv_app_add);
        callLayout = (RelativeLayout) view.findViewById(R.id.rl_call);
        lessonLayout = (RelativeLayout) view.findViewById(R.id.rl_lesson);
        // Each setVisibility in this class is paired with VdsAgent.onSetViewVisibility so the
        // analytics SDK sees the change; keep the two calls together when editing visibility code.
        appAddLayout.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(appAddLayout, View.VISIBLE);
        ((ImageView) view.findViewById(R.id.iv_app_right_icon)).setImageResource(R.drawable.icon_zhanghushezhi);
        // Opens the database, or creates it if absent, in the activity's context; the same handle
        // serves both the click handler and the getCert callback.
        selfItemDb = DbUtils.create(baseActivity, "self_item.db");
        View backLayout = view.findViewById(R.id.ll_app_back);
        // INVISIBLE rather than GONE keeps the back button's space in the title bar, so the title
        // stays where the layout places it.
        backLayout.setVisibility(View.INVISIBLE);
        VdsAgent.onSetViewVisibility(backLayout, View.INVISIBLE);
        funsText = (TextView) view.findViewById(R.id.tv_person_funs);
        TextView titleText = (TextView) view.findViewById(R.id.tv_app_title);
        userCommLayout = (RelativeLayout) view.findViewById(R.id.rl_user_comm);
        selfCountText = (TextView) view.findViewById(R.id.tv_self_count);
        selfNewText = (TextView) view.findViewById(R.id.tv_self_new);
        subjectLayout = (RelativeLayout) view.findViewById(R.id.rl_subject);
        communityLayout = (RelativeLayout) view.findViewById(R.id.rl_community);
        liveLayout = (RelativeLayout) view.findViewById(R.id.rl_live);
        userLabelIcon = (ImageView) view.findViewById(R.id.iv_user_lable);
        myAccountLayout = (RelativeLayout) view.findViewById(R.id.rl_my_account);
        liveLevelIcon = (ImageView) view.findViewById(R.id.iv_user_live_level);
        myStar2Layout = (RelativeLayout) view.findViewById(R.id.rl_my_star2);
        myAskLayout = (RelativeLayout) view.findViewById(R.id.rl_my_ask);
        bitmapUtils = BitmapHelper.getBitmapUtils(baseActivity);
        //有新评价时显示提示
        if (PrefsUtil.getBoolean("newEvaluation")) {
            selfNewText.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(selfNewText, View.VISIBLE);
        } else {
            selfNewText.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(selfNewText, View.GONE);
        }
        titleText.setText("\u6211");
        followText = (TextView) view.findViewById(R.id.tv_person_follow);
        preson1Layout = (RelativeLayout) view.findViewById(R.id.rl_preson_1);
        preson2Layout = (RelativeLayout) view.findViewById(R.id.rl_preson_2);
        preson3Layout = (RelativeLayout) view.findViewById(R.id.rl_preson_3);
        vipTipIcon = (ImageView) view.findViewById(R.id.iv_vip_tip);
        shopLayout = (RelativeLayout) view.findViewById(R.id.rl_shop);
        myLessonLayout = (RelativeLayout) view.findViewById(R.id.rl_my_lesson);
        myConsultTicketLayout = (RelativeLayout) view.findViewById(R.id.rl_my_consult_ticket);
        petLayout = (RelativeLayout) view.findViewById(R.id.rl_pet);
        personIfVipText = (TextView) view.findViewById(R.id.tv_person_if_vip);
        manageUserIcon = (ImageView) view.findViewById(R.id.iv_manage_user);
        myCollectionLayout = (RelativeLayout) view.findViewById(R.id.rl_my_collection);
        headerLayout = (LinearLayout) view.findViewById(R.id.linear_header);
        sexIcon = (ImageView) view.findViewById(R.id.iv_sex);
        userTagText = (TextView) view.findViewById(R.id.tv_user_tag);
        userTag2Text = (TextView) view.findViewById(R.id.tv_user_tag2);
        infoLayout = (LinearLayout) view.findViewById(R.id.ll_info);
        // Both checks are needed: a fragment created without a bundle has null arguments, and a
        // missing "margin" reads as 0, which leaves the top padding at zero.
        if (getArguments() != null && getArguments().getBoolean("isFullScreen")) {
            setFullScreen(getArguments().getInt("margin"));
        }
        // Runs the subscriber directly once so the entries match the current young mode state even
        // if no event is posted later; the model argument is never read, so an empty instance is
        // enough.
        setYoungMode(new YoungLockModel());
    }

    /**
     * 青少年模式下隐藏部分入口
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setYoungMode(YoungLockModel model) {
        // Only the global AppConfig.youngMode is read, never the event object. Both branches touch
        // the same seven views, so any event brings all of them back in line with the flag,
        // whichever way it changed.
        if (AppConfig.youngMode) {
            callLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(callLayout, View.GONE);
            myStar2Layout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(myStar2Layout, View.GONE);
            communityLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(communityLayout, View.GONE);
            myAskLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(myAskLayout, View.GONE);
            shopLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(shopLayout, View.GONE);
            myLessonLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(myLessonLayout, View.GONE);
            personIfVipText.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(personIfVipText, View.GONE);
        } else {
            callLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(callLayout, View.VISIBLE);
            myStar2Layout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(myStar2Layout, View.VISIBLE);
            communityLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(communityLayout, View.VISIBLE);
            myAskLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(myAskLayout, View.VISIBLE);
            shopLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(shopLayout, View.VISIBLE);
            myLessonLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(myLessonLayout, View.VISIBLE);
            personIfVipText.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(personIfVipText, View.VISIBLE);
        }
    }

    public void setFullScreen(int margin) {
        // Pushes the whole page down by margin pixels through top padding on the background
        // layout; left, right and bottom padding are set to 0, replacing whatever the layout
        // declared.
        personalBgLayout.setPadding(0, margin, 0, 0);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // The analytics hook runs before the switch so every tap is recorded. Only views given
        // this listener in initListener can reach the switch.
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.rl_my_account:
                // AccountManagerActivity2 is opened here, while the iv_manage_user and ll_info
                // case opens AccountManagerActivity; both set the same preference and log the same
                // event.
                ActivityUtil.startActivitySlideInRight(baseActivity, AccountManagerActivity2.class);
                PrefsUtil.setBoolean("userVideoNew", true);
                UserEventTracker.getInstance().addUserEvent("click_me_title");
                break;
            case R.id.rl_my_ask: {
                // The "type" extra chooses which list MyTopActivity shows; rl_preson_1 sends the
                // same "responderThread" value, rl_preson_2 sends "myThread" and rl_my_collection
                // sends "favourite".
                Intent intent = new Intent(baseActivity, MyTopActivity.class);
                intent.putExtra("type", "responderThread");
                ActivityUtil.startActivitySlideInRight(baseActivity, intent);
                break;
            }
            case R.id.rl_my_collection: {
                Intent intent = new Intent(baseActivity, MyTopActivity.class);
                intent.putExtra("type", "favourite");
                ActivityUtil.startActivitySlideInRight(baseActivity, intent);
                break;
            }
            case R.id.rl_my_consult_ticket:
                ActivityUtil.startActivitySlideInRight(baseActivity, MyConsultTicketActivity.class);
                break;
            case R.id.rl_my_fouces: {
                // In young mode the user only gets a toast; the break inside the if leaves the
                // switch before any Intent is built. The rl_my_funcs case uses the same guard.
                if (AppConfig.youngMode) {
                    ToastUtil.show(baseActivity, "\u9752\u5c11\u5e74\u6a21\u5f0f\u65e0\u6cd5\u4f7f\u7528\u6b64\u529f\u80fd");
                    break;
                }
                Intent intent = new Intent(baseActivity, UserFollowAndFansActivity.class);
                intent.putExtra("type", "follow");
                ActivityUtil.startActivitySlideInRight(baseActivity, intent);
                break;
            }
            case R.id.rl_my_funcs: {
                if (AppConfig.youngMode) {
                    ToastUtil.show(baseActivity, "\u9752\u5c11\u5e74\u6a21\u5f0f\u65e0\u6cd5\u4f7f\u7528\u6b64\u529f\u80fd");
                    break;
                }
                Intent intent = new Intent(baseActivity, UserFollowAndFansActivity.class);
                intent.putExtra("type", "funs");
                ActivityUtil.startActivitySlideInRight(baseActivity, intent);
                break;
            }
            case R.id.rl_my_lesson:
                // Opened with the fragment's own context instead of baseActivity, through the
                // activity's static open helper.
                KnowledgeClassFirstPageListActivity.open(getContext());
                break;
            case R.id.rl_my_medal:
                // A cached "only bound mobile" state skips the network check. Otherwise a loading
                // dialog is shown and getBind decides between the medal page and the phone binding
                // screen.
                if (baseActivity.isOnlyBindMobile()) {
                    PageRouter.go(baseActivity, UrlBuilder.getIdentification(userId), "\u6211\u7684\u52cb\u7ae0");
                    break;
                }
                //未确认绑定手机时先查询绑定状态
                baseActivity.showDialog();
                ApiClient.getInstance().getBind(new ApiCallback() {
                    @Override
                    public void success(JSONObject object) {
                        Log.d("getBind", "success ----- " + object.toString());
                        try {
                            // getJSONObject and getString throw JSONException when "list" or
                            // "mobile" is missing. In that case neither page opens, but the dialog
                            // is still dismissed after the catch.
                            if (!TextUtils.isEmpty(object.getJSONObject("list").getString("mobile"))) {
                                PageRouter.go(baseActivity, UrlBuilder.getIdentification(userId),
                                        "\u6211\u7684\u52cb\u7ae0");
                                // Caching both flags makes the next medal tap take the direct
                                // branch above without a request.
                                baseActivity.setUserBindMobile("true");
                                baseActivity.setOnlyBindMobile("true");
                            } else {
                                ActivityUtil.startActivityBottmoToTop(baseActivity, BindMbOrUnActivity.class);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        baseActivity.dismissDialog();
                    }

                    @Override
                    public void fail(String msg) {
                        ToastUtil.show(baseActivity, msg);
                        baseActivity.dismissDialog();
                    }

                    @Override
                    public void check(String msg) {}
                });
                break;
            case R.id.rl_my_setting:
                ActivityUtil.startActivitySlideInRight(baseActivity, OptionActivity.class);
                break;
            case R.id.rl_my_star:
                // The event carries the cached "ac_xscore" long from PrefsUtil as its value.
                UserEventTracker.getInstance(baseActivity)
                        .addUserEvent("click_my_star", PrefsUtil.lvar("ac_xscore"));
                ActivityUtil.startActivitySlideInRight(baseActivity, BuyGoldListActivity.class);
                break;
            case R.id.rl_my_star2:
                ActivityUtil.startActivitySlideInRight(baseActivity, MyStarActivity.class);
                break;
            case R.id.rl_my_vip:
                ActivityUtil.startActivitySlideInRight(baseActivity, CeceVipActivity.class);
                break;
            case R.id.rl_preson_1: {
                Intent intent = new Intent(baseActivity, MyTopActivity.class);
                intent.putExtra("type", "responderThread");
                ActivityUtil.startActivitySlideInRight(baseActivity, intent);
                break;
            }
            case R.id.rl_preson_2: {
                Intent intent = new Intent(baseActivity, MyTopActivity.class);
                intent.putExtra("type", "myThread");
                ActivityUtil.startActivitySlideInRight(baseActivity, intent);
                break;
            }
            case R.id.rl_preson_3:
                break;
            case R.id.iv_app_add:
                // The title bar's settings icon and the rl_my_setting row lead to the same
                // OptionActivity.
                ActivityUtil.startActivitySlideInRight(baseActivity, OptionActivity.class);
                break;
            // Two ids share one case: the manage icon and the info area both open
            // AccountManagerActivity.
            case R.id.iv_manage_user:
            case R.id.ll_info:
                ActivityUtil.startActivitySlideInRight(baseActivity, AccountManagerActivity.class);
                PrefsUtil.setBoolean("userVideoNew", true);
                UserEventTracker.getInstance().addUserEvent("click_me_title");
                break;
            case R.id.iv_myself_icon:
                // The fragment itself is passed, so the picked image comes back through this
                // fragment's onActivityResult, where the upload starts.
                ImagePicker.getInstance().selectImageForFragment(this, 1, 1024);
                break;
            case R.id.rl_add_doc:
                EventTracker.getInstance(baseActivity).setUserEvent("clickMe_Myfile_Addfile");
                try {
                    //没有档案时去添加，否则进入档案列表
                    if (selfItemDb.findFirst(Item3.class) == null) {
                        Intent intent = new Intent(baseActivity, AddDocActivity.class);
                        intent.putExtra("selfMode", true);
                        ActivityUtil.startActivityForResultSlideInRight(baseActivity, intent, 1101);
                        // This break inside the try leaves the switch, so the list activity below
                        // opens only when a record exists.
                        break;
                    }
                    Intent intent = new Intent(baseActivity, DocSwiftListActivity.class);
                    intent.putExtra("from", "PersonalHomeFragment");
                    ActivityUtil.startActivitySlideInRight(baseActivity, intent);
                    break;
                } catch (DbException e) {
                    // On a database error the stack trace is printed and nothing is opened.
                    e.printStackTrace();
                    break;
                }
            case R.id.rl_call:
                UserEventTracker.getInstance().addUserEvent("click_me_phonepurse");
                ActivityUtil.startActivitySlideInRight(baseActivity, MyBalanceActivity.class);
                break;
            case R.id.rl_community:
                // The community route gets an empty title string.
                PageRouter.go(baseActivity, UrlBuilder.COMMUNITY_URL, "");
                break;
            case R.id.rl_income:
                UserEventTracker.getInstance().addUserEvent("click_me_ticketpurse");
                ActivityUtil.startActivitySlideInRight(baseActivity, MyProfitActivity.class);
                break;
            case R.id.rl_live:
                ActivityUtil.startActivitySlideInRight(baseActivity, LiveRoomActivity.class);
                break;
            case R.id.rl_pet:
                ActivityUtil.startActivitySlideInRight(baseActivity, PetHomeActivity.class);
                break;
            case R.id.rl_set_up:
                ActivityUtil.startActivitySlideInRight(baseActivity, OptionActivity.class);
                break;
            case R.id.rl_shop:
                // The dialog stays up until getYouzanToken answers, and either callback dismisses
                // it.
                baseActivity.showDialog();
                ApiClient.getInstance().getYouzanToken(new ApiCallback() {
                    @Override
                    public void success(JSONObject object) {
                        Log.d("getYouzanToken", "success");
                        baseActivity.dismissDialog();
                        // "&menu=none" is added as one more query parameter, which assumes
                        // shop_url already has a query string: a shop_url ending in "?id=7"
                        // becomes "?id=7&menu=none". A missing shop_url gives "" from optString,
                        // so the opened URL is just "&menu=none".
                        PageRouter.goUrl(baseActivity, object.optString("shop_url") + "&menu=none");
                    }

                    @Override
                    public void fail(String msg) {
                        baseActivity.dismissDialog();
                        ToastUtil.show(baseActivity, msg);
                    }

                    @Override
                    public void check(String msg) {}
                });
                break;
            case R.id.rl_subject:
                PageRouter.go(baseActivity, UrlBuilder.getValidate(userId), "");
                break;
            case R.id.rl_user_comm: {
                // Clears the reply count and the newEvaluation flag together with the badge, so
                // the badge stays hidden the next time initView runs; the page opened is the
                // user's own profile, marked with isSelf.
                PrefsUtil.setInt("replyCount", 0);
                selfNewText.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(selfNewText, View.GONE);
                PrefsUtil.setBoolean("newEvaluation", false);
                Intent intent = new Intent(baseActivity, UserInfoActivity.class);
                intent.putExtra("isSelf", true);
                intent.putExtra("id", PrefsUtil.getUserId());
                ActivityUtil.startActivitySlideInRight(baseActivity, intent);
                break;
            }
            case R.id.tv_person_if_vip:
                // Records the member detail view through MemberService before opening the VIP
                // page.
                ServiceFactory.create(MemberService.class).viewMemberDetail("\u6211\u7684");
                ActivityUtil.startActivitySlideInRight(baseActivity, CeceVipActivity.class);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is passed to ImagePicker whatever the request code, together with
        // myselfIcon as the target view; the handler below receives the outcome of the upload.
        super.onActivityResult(requestCode, resultCode, data);
        ImagePicker.getInstance().uploadImage(baseActivity, this, requestCode, resultCode, data, "", myselfIcon,
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        // A null info or a non-OK response only shows a toast and returns before
                        // the dialog is shown, so no dialog is left open on failure.
                        if (info == null || !info.isOK()) {
                            ToastUtil.show(baseActivity, "\u4e0a\u4f20\u5931\u8d25");
                            return;
                        }
                        baseActivity.showDialog();
                        //去掉扩展名作为头像id
                        String iconKey = key.substring(0, key.indexOf("."));
                        postIcon(iconKey);
                    }
                });
    }

    private void postIcon(String key) {
        // Binds the uploaded key to userId on the server. On success the key is stored as
        // "iconId", which showUserInfo uses to build the avatar URL the next time the tab becomes
        // visible.
        ApiClient.getInstance().postXxiconImageData(userId, key, new ApiCallback() {
            @Override
            public void success(JSONObject object) {
                Log.d("postXxiconImageData", "success ----- " + object.toString() + "key:" + key);
                ToastUtil.show(baseActivity, "\u4e0a\u4f20\u6210\u529f");
                PrefsUtil.setvar("iconId", key);
                baseActivity.dismissDialog();
            }

            @Override
            public void check(String msg) {
                // The check callback hands the message to PageRouter, which sends the user to
                // login or phone binding.
                PageRouter.startActivityToLoginOrBindPhone(baseActivity, msg);
            }

            @Override
            public void fail(String msg) {
                baseActivity.dismissDialog();
                ToastUtil.show(baseActivity, msg);
            }
        });
    }

    @Override
    protected void initListener() {
        // Each view here must already be bound in initView, or setOnClickListener throws a
        // NullPointerException. Only views registered here reach onClick; rl_set_up has a case in
        // the switch but is never registered.
        addDocLayout.setOnClickListener(this);
        myStarLayout.setOnClickListener(this);
        myMedalLayout.setOnClickListener(this);
        mySettingLayout.setOnClickListener(this);
        myselfIcon.setOnClickListener(this);
        myFuncsLayout.setOnClickListener(this);
        myFocusLayout.setOnClickListener(this);
        incomeLayout.setOnClickListener(this);
        preson1Layout.setOnClickListener(this);
        preson2Layout.setOnClickListener(this);
        preson3Layout.setOnClickListener(this);
        myVipLayout.setOnClickListener(this);
        userCommLayout.setOnClickListener(this);
        appAddLayout.setOnClickListener(this);
        callLayout.setOnClickListener(this);
        subjectLayout.setOnClickListener(this);
        communityLayout.setOnClickListener(this);
        liveLayout.setOnClickListener(this);
        myAccountLayout.setOnClickListener(this);
        myStar2Layout.setOnClickListener(this);
        lessonLayout.setOnClickListener(this);
        shopLayout.setOnClickListener(this);
        petLayout.setOnClickListener(this);
        personIfVipText.setOnClickListener(this);
        manageUserIcon.setOnClickListener(this);
        myCollectionLayout.setOnClickListener(this);
        infoLayout.setOnClickListener(this);
        myLessonLayout.setOnClickListener(this);
        myConsultTicketLayout.setOnClickListener(this);
        myAskLayout.setOnClickListener(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The refresh runs only when the tab becomes visible, and nothing happens when it is
        // hidden. Each time, userId and the header are reloaded from preferences and then getCert
        // refreshes everything from the server.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            userId = PrefsUtil.getUserId();
            showUserInfo();
            myselfName.setText(userName);
            loadCert();
        }
    }

    private void showUserInfo() {
        // Both values come only from PrefsUtil; a blank iconId falls back to the "anonymous" key,
        // so the URL builder always gets a non-blank key.
        userName = PrefsUtil.var("userName");
        String iconId = PrefsUtil.var("iconId");
        String qiniuUserIcon = UrlBuilder.getQiniuUserIcon(StringUtil.isBlank(iconId) ? "anonymous" : iconId);
        myselfName.setText(userName);
        Log.i("imgUrl", "url:" + qiniuUserIcon);
        // The round stroked image and a second plain load with the empty_photo placeholder both
        // target the same myselfIcon view.
        ImageLoader.showRoundImageWithStroke(myselfIcon, qiniuUserIcon);
        ImageLoader.showImage(myselfIcon, qiniuUserIcon, R.drawable.empty_photo, 2, null);
    }

    private void loadCert() {
        // The cached "ac_vip_limited" long sets the VIP tip and text at once, before the request;
        // the server's "vip_limited" below then overrides it. Only the exact value 1 counts as
        // limited.
        if (PrefsUtil.lvar("ac_vip_limited") == 1L) {
            vipTipIcon.setVisibility(View.VISIBLE);
            personIfVipText.setText(R.string.continue_vip);
        } else {
            vipTipIcon.setVisibility(View.GONE);
            personIfVipText.setText(R.string.to_be_vip);
        }
        ApiClient.getInstance().getCert(new ApiCallback() {
            @Override
            public void success(JSONObject object) {
                Log.d("getCert", "success ----- " + object.toString());
                String lv = object.optString("lv");
                object.optString("influence");
                // The server's fields are crossed over: "fromId" is the fan count and "toId" is
                // the follow count. For {"fromId":12,"toId":3} the fans text shows "12" and the
                // follow text shows "3"; a missing field gives 0, shown as "0".
                String funsCount = String.valueOf(object.optInt("fromId"));
                String followCount = String.valueOf(object.optInt("toId"));
                bitmapUtils.display(userLabelIcon, UrlBuilder.getQiniuLabelIcon(object.optString("label2")));
                // Both counts are also cached in PrefsUtil under "follow" and "funs" for use
                // outside this fragment.
                PrefsUtil.setInt("follow", object.optInt("toId"));
                PrefsUtil.setInt("funs", object.optInt("fromId"));
                PrefsUtil.setvar("influence", object.optString("influence"));
                String liveLevel = object.optString("liveLevel");
                // The live level icon is loaded only when a URL is present, so an empty value
                // leaves the previous image in place.
                if (!TextUtils.isEmpty(liveLevel)) {
                    bitmapUtils.display(liveLevelIcon, liveLevel);
                }
                followText.setText(followCount);
                funsText.setText(funsCount);
                userTag2Text.setText(object.optString("labelName"));
                selfStarText.setText(object.optString("gold"));
                // Only a "cece" value of exactly -1 shows the subject entry; a missing field reads
                // as 0 and hides it.
                if (object.optInt("cece") == -1) {
                    subjectLayout.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(subjectLayout, View.VISIBLE);
                } else {
                    subjectLayout.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(subjectLayout, View.GONE);
                }
                if (object.optInt("vip_limited") == 1) {
                    vipTipIcon.setVisibility(View.VISIBLE);
                    personIfVipText.setText(R.string.continue_vip);
                } else {
                    vipTipIcon.setVisibility(View.GONE);
                    personIfVipText.setText(R.string.to_be_vip);
                }
                // A missing or non-positive count hides the label. A count of 5 shows " (5)", with
                // a leading space so it sits after the preceding text.
                int count = object.optInt("count");
                if (count <= 0) {
                    selfCountText.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(selfCountText, View.GONE);
                } else {
                    selfCountText.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(selfCountText, View.VISIBLE);
                    selfCountText.setText(" (" + count + ")");
                }
                try {
                    //优先使用本地档案的性别和太阳星座
                    Item3 item = selfItemDb.findFirst(Item3.class);
                    int femaleIcon = R.drawable.icon_fmale_personal_page;
                    if (item != null) {
                        // TextUtils.equals accepts null, so any value other than "f", including
                        // null, shows the male icon.
                        sexIcon.setImageResource(!TextUtils.equals("f", item.sex)
                                ? R.drawable.icon_male_personal_page : femaleIcon);
                        // The local sun value is shown through the SignNames.names lookup, while
                        // the server branch below shows the server's "sun" text as it is.
                        userTagText.setText(SignNames.names.get(item.sun));
                    } else {
                        sexIcon.setImageResource(!TextUtils.equals("f", object.optString("sex"))
                                ? R.drawable.icon_male_personal_page : femaleIcon);
                        userTagText.setText(object.optString("sun"));
                    }
                } catch (DbException e) {
                    // A database error is only printed; the sex and sign fields keep their
                    // previous content, but the level and cert values below are still cached.
                    e.printStackTrace();
                }
                // The level and certificate values are cached last, after the UI has been updated.
                PrefsUtil.setvar("user_lv", lv);
                PrefsUtil.setvar("user_cert", object.optString("c_cert"));
            }

            @Override
            public void check(String msg) {
                PageRouter.startActivityToLoginOrBindPhone(baseActivity, msg);
            }

            @Override
            public void fail(String msg) {
                ToastUtil.show(baseActivity, msg);
            }
        });
    }

    @Override
    protected String getPageName() {
        // Fixed page name the base class uses for this fragment; together with isTrackPage
        // returning true it puts this page under page tracking.
        return "Me";
    }

    protected boolean isTrackPage() {
        return true;
    }
}
