/*
 * Runs the login entry screen: a two-page pager for code login and password login, two tab labels
 * styled to match the current page, an agreement line whose bracketed titles open web pages, and
 * Weixin and Weibo sign-in buttons. A platform button calls PlatformLoginManager, whose result
 * reaches authListener. authListener posts the returned map through UiHandler. The handler trades
 * it with ApiClient for an account and then opens MainActivity. The activity registers with
 * EventBus while setting up its views and unregisters on destroy, and any LoginModel posted in
 * between closes it.
 */
package com.valrato.cc.activity.account;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiConfig;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.cecehelper.EventBusHelper;
import com.valrato.cc.cecehelper.PageRouter;
import com.valrato.cc.share.PlatformLoginManager;
import com.valrato.cc.share.SharePlatform;
import com.valrato.cc.share.listener.LoginListener;
import com.valrato.cc.share.listener.PlatformAuthListener;
import com.valrato.cc.model.LoginModel;
import com.valrato.cc.mvp.main.MainActivity;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.AppUtils;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc5.R;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class UserGuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    @BindView(R.id.tv_app_title)
    TextView tvLoginTitle;
    @BindView(R.id.vp_user_login_guide)
    ViewPager vpUserLogin;
    @BindView(R.id.cb_user_login)
    CheckBox cbUserLogin;
    @BindView(R.id.tv_reg_user_agreement)
    TextView tvRegUserAgreement;
    @BindView(R.id.iv_user_login_guide_wx)
    ImageView ivUserLoginWx;
    @BindView(R.id.iv_user_login_guide_weibo)
    ImageView ivUserLoginSina;
    @BindView(R.id.tv_register_login)
    TextView tvRegisterLogin;
    @BindView(R.id.tv_password_login)
    TextView tvPasswordLogin;
    /**
     * Keys 0 and 1 are the page positions; GuidePagerAdapter reads this array directly, so its
     * size is the page count.
     */
    private SparseArray<Fragment> fragments = new SparseArray<>();
    private JSONObject userData;
    /**
     * UiHandler holds the activity only weakly, so a message still queued after the activity is
     * gone is dropped instead of keeping it alive.
     */
    private UiHandler handler = new UiHandler(this);


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {

        // Paired with unregister in onDestroy; between the two, receiveLoginSuccess can close the
        // screen.
        EventBusHelper.register(this);

        // Stores the running version name under first_installation each time this screen is
        // created.
        PrefsUtil.setvar("first_installation", AppUtils.getAppVersionName(this));
        tvLoginTitle.setText("登录");
        tvLoginTitle.setTextColor(ContextCompat.getColor(this, R.color.cece_222222));
        // Page 0 is code login and page 1 password login; the tab handlers and onPageSelected
        // below rely on this order.
        fragments.put(0, UserRegisterLoginFragment.getInstance(false));
        fragments.put(1, UserPasswordLoginFragment.getInstance(false));
        vpUserLogin.setAdapter(new GuidePagerAdapter(getSupportFragmentManager()));
        vpUserLogin.setCurrentItem(0, false);
        vpUserLogin.addOnPageChangeListener(this);
        // The agreement box is forced on and made unclickable, so the user cannot untick it.
        cbUserLogin.setClickable(false);
        cbUserLogin.setChecked(true);

        // The agreement text needs two bracketed titles: the first pair links to the service
        // terms, the last pair to the privacy terms. For "x《A》y《B》", start 1 and end 3 give span
        // [1,4) over 《A》, and the lastIndexOf pair gives [5,8) over 《B》.
        String param = tvRegUserAgreement.getText().toString();
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(param);
        final int start = param.indexOf("《");
        int end = param.indexOf("》");
        ssb.setSpan(new ClickableSpan() {
            @Override
            @Instrumented
            public void onClick(View widget) {
                // Reports the tap to the VdsAgent analytics hook, then hands the service-terms URL
                // under ApiConfig.baseUrl and its title to PageRouter.go.
                VdsAgent.onClick(this, widget);
                PageRouter.go(UserGuideActivity.this, ApiConfig.baseUrl + "/p_engine/apph5/protocol/service.html?menu=none", "用户服务协议");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Keeps the default link drawing, then replaces the color with the theme blue.
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.blue_59d4e2));
                ds.setUnderlineText(false);    //去除超链接的默认下划线
            }
        }, start, end + 1, 0);
        // lastIndexOf picks the final bracket pair; with only one pair in the text, both spans
        // would cover the same range.
        int secondStart = param.lastIndexOf("《");
        int secondEnd = param.lastIndexOf("》");
        ssb.setSpan(new ClickableSpan() {
            @Override
            @Instrumented
            public void onClick(View widget) {
                VdsAgent.onClick(this, widget);
                PageRouter.go(UserGuideActivity.this, ApiConfig.baseUrl + "/p_engine/apph5/protocol/privacy.html?menu=none", "隐私条款");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.blue_59d4e2));
                ds.setUnderlineText(false);    //去除超链接的默认下划线
            }
        }, secondStart, secondEnd + 1, 0);
        // LinkMovementMethod is what makes the ClickableSpans react to taps; without it the titles
        // would only be drawn colored.
        tvRegUserAgreement.setMovementMethod(LinkMovementMethod.getInstance());
        tvRegUserAgreement.setText(ssb, TextView.BufferType.SPANNABLE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_guide;
    }


    /**
     * The agreement line is listed but has no case and falls to default; its links work through
     * the spans set in initViews.
     */
    @OnClick({R.id.tv_reg_user_agreement, R.id.tv_register_login, R.id.tv_password_login, R.id.iv_user_login_guide_wx,
            R.id.iv_user_login_guide_weibo})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_user_login_guide_wx:
                // The dialog is shown before the platform call; authListener's callbacks close it,
                // and onResume closes it again.
                showDialog();
                loginWithWeixin();
                break;
            case R.id.iv_user_login_guide_weibo:
                showDialog();
                loginWithWeibo();
                break;
            case R.id.tv_register_login:
                // The restyling here repeats onPageSelected, and the two must stay in step.
                // getDimension already returns pixels, so COMPLEX_UNIT_PX keeps the size from
                // being scaled a second time.
                vpUserLogin.setCurrentItem(0);
                tvRegisterLogin.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                tvRegisterLogin.setTextColor(ContextCompat.getColor(this, R.color.cece_222222));
                tvRegisterLogin.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.x36));
                tvPasswordLogin.setTypeface(Typeface.DEFAULT);
                tvPasswordLogin.setTextColor(ContextCompat.getColor(this, R.color.cece_cacaca));
                tvPasswordLogin.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.x28));
                break;
            case R.id.tv_password_login:
                vpUserLogin.setCurrentItem(1);
                tvPasswordLogin.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                tvPasswordLogin.setTextColor(ContextCompat.getColor(this, R.color.cece_222222));
                tvPasswordLogin.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.x36));
                tvRegisterLogin.setTypeface(Typeface.DEFAULT);
                tvRegisterLogin.setTextColor(ContextCompat.getColor(this, R.color.cece_cacaca));
                tvRegisterLogin.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.x28));
                break;
            default:
                break;
        }
    }

    private void loginWithWeixin() {
        // Records a MobclickAgent event, then asks PlatformLoginManager for the user's platform
        // info; the outcome arrives at authListener.
        MobclickAgent.onEvent(this, "weixinlog");
        PlatformLoginManager.get().getPlatformInfo(currentActivity, SharePlatform.WEIXIN, authListener);
    }

    private void loginWithWeibo() {
        MobclickAgent.onEvent(this, "weibolog");
        PlatformLoginManager.get().getPlatformInfo(currentActivity, SharePlatform.SINA, authListener);
    }

    /**
     * Runs on the main thread from UiHandler; msg.obj is the map from authListener, and its
     * access_token and openid are sent to the server.
     */
    private void handleWeixinLogin(Message msg) {
        Map<String, String> obj = (Map<String, String>) msg.obj;
        ApiClient.getInstance().weixinlog(obj.get("access_token"), obj.get("openid"),
                new ApiCallback() {
                    @Override
                    public void success(JSONObject object) {
                        // On success the reply becomes the current account, the analytics user is
                        // set to the saved id, doc_refresh is flagged, EVENT_LOGIN is posted and
                        // MainActivity opens with type=login.
                        KLog.d("UserGuideActivity", "login ----- " + object.toString());
                        //刷新当前用户信息
                        ApiClient.getInstance().refereshAccountData(object);
                        SensorsDataAPI.sharedInstance().login(PrefsUtil.getUserId());
                        PrefsUtil.setvar("doc_refresh", "true");
                        EventBusHelper.eventBusPost(EventBusHelper.EVENT_LOGIN);
                        Intent intent = new Intent(UserGuideActivity.this, MainActivity.class);
                        intent.putExtra("type","login");
                        ActivityUtil.startActivitySlideInRight(UserGuideActivity.this,intent);
                    }

                    @Override
                    public void fail(String errMsg) {
                        ToastUtil.showCenter(UserGuideActivity.this, errMsg);
                    }

                    @Override
                    public void check(String errorMsg) {
                        // check receives a server message and sends the user to the login or
                        // phone-binding page instead of showing an error.
                        PageRouter.startActivityToLoginOrBindPhone(UserGuideActivity.this, errorMsg);
                    }
                });
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Called when the pager settles on a page, by swipe or setCurrentItem. Page 0 bolds the
     * register tab at x36 and greys the password tab at x28; any other page does the reverse.
     */
    @Override
    public void onPageSelected(int i) {
        if (i == 0) {
            tvRegisterLogin.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            tvRegisterLogin.setTextColor(ContextCompat.getColor(this, R.color.cece_222222));
            tvRegisterLogin.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.x36));
            tvPasswordLogin.setTypeface(Typeface.DEFAULT);
            tvPasswordLogin.setTextColor(ContextCompat.getColor(this, R.color.cece_cacaca));
            tvPasswordLogin.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.x28));
        } else {
            tvPasswordLogin.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            tvPasswordLogin.setTextColor(ContextCompat.getColor(this, R.color.cece_222222));
            tvPasswordLogin.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.x36));
            tvRegisterLogin.setTypeface(Typeface.DEFAULT);
            tvRegisterLogin.setTextColor(ContextCompat.getColor(this, R.color.cece_cacaca));
            tvRegisterLogin.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.x28));
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * Serves pages from the fragments array; FragmentPagerAdapter calls getItem only when the
     * fragment manager holds no fragment for that position yet.
     */
    private class GuidePagerAdapter extends FragmentPagerAdapter {

        private GuidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }


    }

    @Override
    public void onResume() {
        super.onResume();
        // Closes the dialog from platform sign-in whenever the screen resumes, including on return
        // from the platform's app.
        dismissDialog();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this);
        // Other subscribers learn of the close through EVENT_GUIDE_DESTROYED, posted after this
        // activity has unregistered.
        EventBusHelper.eventBusPost(EventBusHelper.EVENT_GUIDE_DESTROYED);
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0,0 removes the exit animation for every way the screen finishes, including
        // receiveLoginSuccess.
        overridePendingTransition(0,0);
    }

    /**
     * Main-thread subscriber: any LoginModel posted while this activity is registered closes it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveLoginSuccess(LoginModel loginModel) {
        finish();
    }

    /**
     * Shared by both platform buttons; onComplete hands its map to handler instead of calling the
     * server directly, so the server call starts from the handler's looper.
     */
    PlatformAuthListener authListener = new LoginListener() {

        @Override
        public void onComplete(SharePlatform platform, Map<String, String> stringObjectMap) {
            ToastUtil.showCenter(UserGuideActivity.this, "授权成功");
            PrefsUtil.setvar("doc_refresh", "true");
            Message message = handler.obtainMessage();
            // WEIXIN goes to handleWeixinLogin; every other platform, here only SINA, takes the
            // Weibo path in UiHandler.
            if (SharePlatform.WEIXIN == platform) {
                message.what = MSG_SHOW_WEIXIN_TOAST;
            } else {
                message.what = MSG_REFRESH_ACCOUNT;
            }
            // The map is passed on as received; the keys read later differ by path: access_token
            // and openid for Weixin, uid and access_token for Weibo.
            message.obj = stringObjectMap;
            handler.sendMessage(message);
            dismissDialog();
        }

        @Override
        public void onError(SharePlatform platform, Throwable throwable) {
            // super runs first, so LoginListener's own handling happens before the dialog closes
            // and the toast shows.
            super.onError(platform, throwable);
            dismissDialog();
            ToastUtil.showCenter(UserGuideActivity.this, "授权错误:" + throwable.toString());
        }

        @Override
        public void onCancel(SharePlatform platform) {
            super.onCancel(platform);
            dismissDialog();
            ToastUtil.showCenter(UserGuideActivity.this, "授权取消");
        }
    };

    /**
     * Distinct what values that tell UiHandler which login path to run.
     */
    private static final int MSG_REFRESH_ACCOUNT = 302601;
    private static final int MSG_SHOW_WEIXIN_TOAST = 302602;

    /**
     * Being static, the handler has no hidden reference to the activity; the weak reference is its
     * only link.
     */
    private static class UiHandler extends Handler {
        private final WeakReference<UserGuideActivity> activityRef;

        private UiHandler(UserGuideActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Null once the activity has been collected; the message is then ignored.
            final UserGuideActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case MSG_REFRESH_ACCOUNT:
                    Map<String, String> obj = (Map<String, String>) msg.obj;
                    // Concatenating with "" turns a missing key into the text "null" instead of a
                    // null reference.
                    final String uid_weibo = obj.get("uid") + "";
                    final String oauth_token = obj.get("access_token") + "";
                    KLog.d("MSG_REFRESH_ACCOUNT", "uid: " + uid_weibo + " ----- token: " + oauth_token);
                    ApiClient api = ApiClient.getInstance();
                    // When ApiClient.check() fails, nothing is sent and only a log line is
                    // written.
                    if (api.check()) {
                        ApiClient.getInstance().weibolog(uid_weibo, oauth_token, new ApiCallback() {
                            @Override
                            public void success(JSONObject mainData) {
                                // Success keeps the reply in userData, updates the stored account
                                // and analytics user, then opens MainActivity. Unlike the Weixin
                                // path, it posts no EVENT_LOGIN and adds no type extra.
                                activity.userData = mainData;
                                //刷新当前用户信息
                                ApiClient.getInstance().refereshAccountData(mainData);
                                SensorsDataAPI.sharedInstance().login(PrefsUtil.getUserId());
                                ActivityUtil.startActivitySlideInRight(activityRef.get(), MainActivity.class);
                            }

                            @Override
                            public void fail(String errMsg) {
                                KLog.d("AppTag", "获取失败：----- " + errMsg);
                                ToastUtil.showCenter(activity, errMsg);
                            }

                            @Override
                            public void check(String errorMsg) {
                                PageRouter.startActivityToLoginOrBindPhone(activity, errorMsg);
                            }
                        });

                    } else {
                        KLog.d("AppTag", " ----- 系统错误");
                    }
                    break;
                case MSG_SHOW_WEIXIN_TOAST:
                    activity.handleWeixinLogin(msg);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    }
}
