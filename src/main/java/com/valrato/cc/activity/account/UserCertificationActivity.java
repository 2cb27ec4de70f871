/*
 * Collects a name, ID number and Alipay account for the phone number passed in the "phone" extra.
 * It submits them through ApiClient.setRealName and acts on the returned status: 1 closes the
 * screen, 3 offers web identification in a dialog, and any other status fills an in-page notice
 * panel. Leaving is routed through a confirmation dialog, because finish is overridden to ask
 * first, and only finishDirectly really ends the activity. The back action first hides the notice
 * panel if it is showing.
 */
package com.valrato.cc.activity.account;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.api.UrlBuilder;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.cecehelper.PageRouter;
import com.valrato.cc.util.LogUtil;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.view.MessageDialog;
import com.valrato.cc5.R;

import org.json.JSONObject;

/**
 * 个人认证
 *
 */
public class UserCertificationActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvCertPhone,                   //手机号
            tvCertSkip,                     //跳过
            tvCertOk,                       //确定
            tvCertConfig,                   //提交
            tvCertNotice,                   //提示内容
            tvCertTitle;                     //提示标题

    private EditText etCertId, etCertName, etCertAlipay;

    private RelativeLayout rlCertNotice;
    /**
     * Holds the most recently built dialog. Its button handlers read this field, so they act on
     * the dialog created by the latest showConfirmDialog call.
     */
    private MessageDialog messageDialog;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_certification);
        initViews();
        setClickListeners();
    }

    /**
     * 提示对话框
     */
    private void showConfirmDialog(int type, String title, String message, String onRight) {
        // The left "取消" button only dismisses. The right button is labelled with onRight. When
        // type is 1 it leaves the screen; for any other type it dismisses and opens the
        // identification page for the stored user id.
        messageDialog = new MessageDialog(this).setTitle(title).setMessage(message).setPositiveButton("取消", new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                messageDialog.dismiss();
            }
        }).setNegativeButton(onRight, new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Type 1 is the skip confirmation, so it must close through finishDirectly;
                // calling finish here would just open the same dialog again.
                if (type == 1) {

                    finishDirectly();
                } else {
                    messageDialog.dismiss();
                    PageRouter.go(UserCertificationActivity.this, UrlBuilder.getIdentification(PrefsUtil.getUserId()), null);

                }
            }
        });
        messageDialog.show();
    }

    private void initViews() {
        titleView = findViewById(R.id.tv_app_title);
        titleView.setText("关联个人相关信息");

        tvCertPhone = findViewById(R.id.tv_cert_phone);

        etCertId = findViewById(R.id.et_cert_id);
        etCertName = findViewById(R.id.et_cert_name);
        etCertAlipay = findViewById(R.id.et_cert_alipay);
        tvCertConfig = findViewById(R.id.tv_cert_config);

        tvCertSkip = findViewById(R.id.tv_cert_skip);
        tvCertOk = findViewById(R.id.tv_cert_ok);

        tvCertNotice = findViewById(R.id.tv_cert_notice);
        rlCertNotice = findViewById(R.id.rl_cert_notice);
        tvCertTitle = findViewById(R.id.tv_cert_title);

        // The same "phone" extra is sent again with the submission, so the shown and submitted
        // numbers come from one source.
        tvCertPhone.setText(getIntent().getStringExtra("phone"));
    }

    private void setClickListeners() {
        tvCertConfig.setOnClickListener(this);
        tvCertSkip.setOnClickListener(this);
        tvCertOk.setOnClickListener(this);
        rlCertNotice.setOnClickListener(this);
    }

    @Override
    public void back(View v) {
        // A visible notice panel takes the first back press; only the next press reaches the base
        // back handling.
        if (rlCertNotice.getVisibility() == View.VISIBLE) {
            rlCertNotice.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility((View) rlCertNotice, View.GONE);
        } else {
            super.back(v);
        }
    }

    @Override
    public void finish() {
        // Every call to finish on this activity shows the skip confirmation instead of closing.
        // Use finishDirectly to close without asking.
        showConfirmDialog(1, "确定要跳过吗?", "这部分信息会影响你的报酬发放,将导致报酬不能到账等问题", "确定");
    }

    private void finishDirectly() {
        super.finish();
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            // Clicks on the notice panel are caught here and do nothing.
            case R.id.rl_cert_notice:
                break;
            case R.id.tv_cert_ok:
                rlCertNotice.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility((View) rlCertNotice, View.GONE);
                break;
            case R.id.tv_cert_config://提交
                // The loading dialog is dismissed in both success and fail, but not in check.
                showDialog();
                ApiClient.getInstance().setRealName(etCertName.getText().toString(), getIntent().getStringExtra("phone")
                        , etCertId.getText().toString(), etCertAlipay.getText().toString(), new ApiCallback() {
                    @Override
                    public void success(JSONObject data) {
                        LogUtil.d("setRealName", "success ----- " + data.toString());
                        dismissDialog();
                        // Status 3 opens a type 2 dialog whose "去认证" button routes to
                        // identification. Status 1 closes without the skip prompt. Any other
                        // status shows the server's title and message in the notice panel; a
                        // missing status counts here, because optInt reads it as 0.
                        if (data.optInt("status") == 3) {
                            //show message2 , go to web certification
                            showConfirmDialog(2, data.optString("title"), data.optString("message"), "去认证");
                        } else if (data.optInt("status") == 1) {
                            //认证成功
                            ToastUtil.show(UserCertificationActivity.this, "认证成功");
                            finishDirectly();
                        } else {
                            // show message1
                            rlCertNotice.setVisibility(View.VISIBLE);
                            VdsAgent.onSetViewVisibility((View) rlCertNotice, View.VISIBLE);
                            tvCertNotice.setText(data.optString("message"));
                            tvCertTitle.setText(data.optString("title"));
                        }
                    }

                    @Override
                    public void fail(String error) {
                        dismissDialog();
                        ToastUtil.show(UserCertificationActivity.this, error);
                    }

                    @Override
                    public void check(String from) {
                    }
                });

                break;
            case R.id.tv_cert_skip: //跳过

                showConfirmDialog(1, "确定要跳过吗?", "这部分信息会影响你的报酬发放,将导致报酬不能到账等问题", "确定");

                break;

            default:
                break;

        }
    }
}
