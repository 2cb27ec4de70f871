/*
 * Shows the user's own invite code, fetches it again from the server each time the screen resumes,
 * and sends taps to three actions: entering someone else's code, viewing invite records, and
 * sharing an invite link. The code text view also acts as a copy button, putting the last loaded
 * code on the clipboard. Sharing shows a progress dialog, fetches a title, content, image and URL
 * from the server, and passes them to ShareBuilder. inviteCode is the state that the loader and
 * the copy action share.
 */
package com.valrato.cc.mvp.responder;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.api.Analytics;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.api.UrlBuilder;
import com.valrato.cc.share.ShareBuilder;
import com.valrato.cc.share.ShareType;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.LogUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc5.R;

import org.json.JSONObject;

/**
 * 提问券主页
 */
public class ResponderFreeAskActivity extends BaseActivity implements View.OnClickListener {

    private TextView codeText, inviteView, recordView, tipView;
    private LinearLayout codeLayout;

    /**
     * Both stay null until the first successful load. After that, optString gives an empty string
     * for a missing key, not null. inviteTimes is stored but not read anywhere in this class.
     */
    private String inviteCode, inviteTimes;
    /**
     * shareImage starts as the logo URL, and every successful share-info response overwrites it.
     */
    private String shareTitle, shareImage = UrlBuilder.getQiniuUserIcon("cecelogo"), shareContent, shareUrl, defaultIcon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_responder_free_ask);
        initViews();
        bindListeners();
        Analytics.sendEventEmptyBody(this, "查看提问卷");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading here instead of in onCreate means the code is fetched again when the user comes
        // back from the enter-code or invite-record screens.
        loadInviteCode();
    }

    /**
     * Loads the user's own invite code and times.
     * A check result is ignored, leaving the previous code on screen.
     */
    private void loadInviteCode() {
        // No progress dialog is shown for this request, so none of the callbacks has a dialog to
        // dismiss.
        ApiClient.getInstance().getInviteCode(new ApiCallback() {
            @Override
            public void success(JSONObject jsonObject) {
                LogUtil.d("getInviteCode", "success: ----- " + jsonObject.toString());
                // The text view shows exactly what was stored, so a later copy puts on the
                // clipboard the same value the user sees.
                inviteCode = jsonObject.optString("my_code");
                codeText.setText(inviteCode);
                inviteTimes = jsonObject.optString("times");
            }

            @Override
            public void fail(String errMsg) {
                ToastUtil.show(ResponderFreeAskActivity.this, errMsg);
            }

            @Override
            public void check(String errMsg) {

            }
        });
    }


    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_app_title);
        titleView.setText("获取小星星");

        codeText = ((TextView) findViewById(R.id.tv_free_code));
        tipView = ((TextView) findViewById(R.id.tv_free_tip));
        inviteView = ((TextView) findViewById(R.id.tv_free_invite));
        recordView = ((TextView) findViewById(R.id.tv_free_record));
        recordView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        codeLayout = ((LinearLayout) findViewById(R.id.ll_free_code));
    }

    private void bindListeners() {
        inviteView.setOnClickListener(this);
        codeLayout.setOnClickListener(this);
        recordView.setOnClickListener(this);
        codeText.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            //输入邀请码
            case R.id.ll_free_code:
                ActivityUtil.startActivitySlideInRight(this, ResponderFreeCodeActivity.class);
                break;
            //邀请好友
            case R.id.tv_free_invite:
                // Tapping invite fetches share info and opens the share sheet.
                shareInvite();
                break;
            //邀请记录
            case R.id.tv_free_record:
                ActivityUtil.startActivitySlideInRight(this, ResponderFreeRecordActivity.class);
                break;
            case R.id.tv_free_code:
                // Copies inviteCode as last loaded. The toast below appears even when the
                // clipboard service is null and nothing was copied.
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData mClipData = ClipData.newPlainText("label", inviteCode); // 将text设置手机的剪切板
                // 通过剪切板管理器添加装着text的剪切板
                if (cm != null) {
                    cm.setPrimaryClip(mClipData);
                }
                ToastUtil.show(this, "邀请码已复制到剪切板");
                break;
            default:
                break;
        }
    }

    private void shareInvite() {
        // Computed once and reused on later shares, because it only changes while it is still
        // null.
        if (defaultIcon == null) {
            defaultIcon = UrlBuilder.getQiniuUserIcon("cecelogo");
        }
        // The dialog goes up before the request. Success, fail and check each dismiss it, so it
        // cannot stay on screen whichever way the server answers.
        showDialog();
        ApiClient.getInstance().getShareInfo(new ApiCallback() {
            @Override
            public void success(JSONObject jsonObject) {
                dismissDialog();
                LogUtil.d("share", "share: " + jsonObject.toString());
                shareTitle = jsonObject.optString("title");
                shareContent = jsonObject.optString("content");
                // If img_url is missing, optString returns an empty string, and that empty string
                // replaces the logo default for this and later shares.
                shareImage = jsonObject.optString("img_url");
                shareUrl = jsonObject.optString("h5_url");
                // The share sheet is built from the four fields just stored, so each tap uses
                // fresh server values and not the ones from an earlier share.
                new ShareBuilder(currentActivity)
                        .setShareType(ShareType.WEBURL)
                        .withWeb(shareUrl)
                        .setWebTitle(shareTitle)
                        .setWebDescription(shareContent)
                        .setWebThumbImage(shareImage)
                        .setInternetCallbackContent("5")
                        .commonShare();
            }

            @Override
            public void fail(String errMsg) {
                dismissDialog();
                ToastUtil.show(ResponderFreeAskActivity.this, errMsg);
            }

            @Override
            public void check(String errMsg) {
                dismissDialog();
            }
        });
    }
}
