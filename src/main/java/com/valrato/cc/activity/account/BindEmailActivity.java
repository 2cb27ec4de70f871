/*
 * Lets the user bind an email address, choosing one of three layouts from the "email" and
 * "emailActive" intent extras in initViews. With a non-empty email and emailActive 1, the address
 * is shown read-only. With emailActive 0, the notice row with resend is also shown. Any other case
 * shows the editable bind form. The rebind link switches from either read-only layout back to the
 * form. Both the confirm button and resend send their text through bindEmail, which closes the
 * screen once the server accepts it.
 */
package com.valrato.cc.activity.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc5.R;

import org.json.JSONObject;

public class BindEmailActivity extends BaseActivity implements View.OnClickListener {
    private EditText etEmail;
    private EditText etOld;
    private Button btnConfirm;
    private TextView tvNotice;
    private RelativeLayout rlNotice;
    private TextView tvResend;
    private TextView tvRebind;
    private LinearLayout llBind;
    private LinearLayout llBindShow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_email);
        initViews();
        setListeners();
    }

    private void initViews() {
        this.llBind = (LinearLayout) findViewById(R.id.ll_bind);
        this.llBindShow = (LinearLayout) findViewById(R.id.ll_bind_show);
        this.etOld = (EditText) findViewById(R.id.et_bind_old);
        this.textView = (TextView) findViewById(R.id.tv_app_title);
        this.textView.setText("绑定邮箱");
        this.etEmail = (EditText) findViewById(R.id.et_email_address);
        this.btnConfirm = (Button) findViewById(R.id.bt_email_confirm);
        this.tvNotice = (TextView) findViewById(R.id.tv_email_notice);
        this.rlNotice = (RelativeLayout) findViewById(R.id.rl_email_notice);
        this.tvResend = (TextView) findViewById(R.id.tv_email_resend);
        this.tvRebind = (TextView) findViewById(R.id.tv_email_rebind);
        // A missing extra reads as 0, so an email passed without emailActive is treated as not yet
        // activated.
        int emailActive = getIntent().getIntExtra("emailActive", 0);
        String email = getIntent().getStringExtra("email");
        if (!TextUtils.isEmpty(email) && emailActive == 1) {
            this.etEmail.setText(email);
            this.btnConfirm.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(this.btnConfirm, View.GONE);
            this.tvNotice.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(this.tvNotice, View.GONE);
            this.etEmail.setEnabled(false);
            this.llBind.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(this.llBind, View.GONE);
            this.llBindShow.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(this.llBindShow, View.VISIBLE);
        } else if (!TextUtils.isEmpty(email) && emailActive == 0) {
            this.etEmail.setText(email);
            this.etEmail.setEnabled(false);
            this.btnConfirm.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(this.btnConfirm, View.GONE);
            this.tvNotice.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(this.tvNotice, View.GONE);
            this.rlNotice.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(this.rlNotice, View.VISIBLE);
            this.llBind.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(this.llBind, View.GONE);
            this.llBindShow.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(this.llBindShow, View.VISIBLE);
        } else {
            this.btnConfirm.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(this.btnConfirm, View.VISIBLE);
            this.tvNotice.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(this.tvNotice, View.GONE);
            this.llBind.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(this.llBind, View.VISIBLE);
            this.llBindShow.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(this.llBindShow, View.GONE);
        }
    }

    private void setListeners() {
        this.btnConfirm.setOnClickListener(this);
        this.tvResend.setOnClickListener(this);
        this.tvRebind.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        switch (view.getId()) {
            case R.id.bt_email_confirm:
                // Confirm submits the text of etOld (et_bind_old); resend submits the address in
                // etEmail. Both take the same path through bindEmail.
                this.bindEmail(etOld.getText().toString());
                break;
            // Rebind moves from either read-only layout back to the editable form, clearing both
            // input fields so a new address must be typed.
            case R.id.tv_email_rebind:
                this.btnConfirm.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(this.btnConfirm, View.VISIBLE);
                this.tvNotice.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(this.tvNotice, View.GONE);
                this.rlNotice.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(this.rlNotice, View.GONE);
                this.etEmail.setEnabled(true);
                this.etEmail.setText("");
                this.etOld.setText("");
                this.llBind.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(this.llBind, View.VISIBLE);
                this.llBindShow.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(this.llBindShow, View.GONE);
                break;
            case R.id.tv_email_resend:
                this.bindEmail(this.etEmail.getText().toString());
                break;
            default:
                break;
        }
    }

    /**
     * An empty string shows a toast and sends no request. Otherwise the progress dialog stays up
     * until the callback runs. Success shows the server's "message" centred and closes the screen,
     * while failure shows the error and leaves the form in place for another try. check does
     * nothing here.
     */
    private void bindEmail(String email) {
        if (TextUtils.isEmpty(email)) {
            ToastUtil.show(this, "邮箱不能为空");
        } else {
            showDialog();
            ApiClient.getInstance().userBindEmail(email, new ApiCallback() {
                @Override
                public void success(JSONObject result) {
                    Log.d("userBindEmail", "success ----- " + result.toString());
                    ToastUtil.showCenter(BindEmailActivity.this, result.optString("message"));
                    finish();
                    dismissDialog();
                }

                @Override
                public void fail(String error) {
                    ToastUtil.showCenter(BindEmailActivity.this, error);
                    dismissDialog();
                }

                @Override
                public void check(String str) {

                }
            });
        }
    }
}
