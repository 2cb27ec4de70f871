package com.valrato.cc.activity.account;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.api.ApiConfig;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.cecehelper.PageRouter;
import com.valrato.cc.cecehelper.ResourceHelper;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.AppUtils;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc5.R;

import java.util.Calendar;

/**
 * 关于我们
 */

public class AboutUsActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        initTexts();
        initListeners();
    }

    /**
     * 初始化文本，设置不同的字号和颜色以及内容
     */
    private void initTexts() {
        TextView titleText = (TextView) findViewById(R.id.tv_app_title);
        titleText.setText("关于测测");
        TextView versionText = (TextView) findViewById(R.id.tv_version);
        String versionStr = "测测星座 " + AppUtils.getAppVersionName(this);
        // Each kind of span is set twice: once over the whole string and once from index 5, the
        // length of the fixed prefix "测测星座 " (four characters and a space), so the second pair
        // covers only the version name. Being set later, the second size and color win on that
        // range: the prefix shows at x36 in blue and the version name at x34 in the main text
        // color.
        SpannableStringBuilder spannedString = new SpannableStringBuilder(versionStr);
        spannedString.setSpan(new AbsoluteSizeSpan((int) getResources().getDimension(R.dimen.x36)), 0, versionStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannedString.setSpan(new AbsoluteSizeSpan((int) getResources().getDimension(R.dimen.x34)), 5, versionStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannedString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue1_new_cece)), 0, versionStr.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannedString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.cece_main_text_color)), 5, versionStr.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        versionText.setText(spannedString);

        TextView aboutNoticeText = (TextView) findViewById(R.id.tv_about_notice);
        // The end year is read from the device calendar at runtime, so the range moves forward
        // each year without a new build.
        String copyRightStr = "© 2013" + "-" + Calendar.getInstance().get(Calendar.YEAR) + "\n样例集团" + "\n联系邮箱：contact@company.example";
        aboutNoticeText.setText(copyRightStr);
    }

    private void initListeners() {
        findViewById(R.id.rl_top0).setOnClickListener(this);
        findViewById(R.id.rl_privacy_policy).setOnClickListener(this);
        findViewById(R.id.rl_top2).setOnClickListener(this);
        findViewById(R.id.iv_weibo).setOnClickListener(this);
        findViewById(R.id.iv_webchat).setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // VdsAgent is told of every click before the switch dispatches on the view id.
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.rl_top0:
                // Both agreement pages are built on ApiConfig.baseUrl, so they follow whatever
                // host the app is configured for; PageRouter gets the page title as its third
                // argument.
                String userServiceStr = ApiConfig.baseUrl + "/p_engine/apph5/protocol/service.html?menu=none";
                //正常跳转
                PageRouter.go(this, userServiceStr, "用户服务协议");
                break;
            case R.id.rl_privacy_policy:
                String privacyStr = ApiConfig.baseUrl + "/p_engine/apph5/protocol/privacy.html?menu=none";
                //正常跳转
                PageRouter.go(this, privacyStr, "隐私条款");
                break;
            case R.id.rl_top2:
                ActivityUtil.startActivitySlideInRight(this, VersionHistoryActivity.class);
                break;
            case R.id.iv_weibo:
                // The first string becomes the toast and the second is what is copied, matching
                // copyWithToast's parameter order (toast, then copy).
                String sinaWeiboClick = ResourceHelper.getString(R.string.option_sina_click);
                String sinaWeiboCount = ResourceHelper.getString(R.string.option_sina_count);
                copyWithToast(sinaWeiboClick, sinaWeiboCount);
                break;
            case R.id.iv_webchat:
                String weixinClick = ResourceHelper.getString(R.string.option_wechat_click);
                String weixinCount = ResourceHelper.getString(R.string.option_wechat_count);
                copyWithToast(weixinClick, weixinCount);
                break;
            default:
                break;
        }
    }

    /**
     * 复制并且弹出提示
     *
     * @param toastStr 提示
     * @param copyStr  需要复制的内容
     */
    private void copyWithToast(String toastStr, String copyStr) {
        // With no clipboard service the copy is skipped but the toast still shows; the clip label
        // is fixed and only the plain text is meant to be pasted.
        ClipboardManager clip = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipdata = ClipData.newPlainText("label", copyStr);
        if (clip != null) {
            clip.setPrimaryClip(clipdata);
        }
        ToastUtil.show(this, toastStr);
    }

}
