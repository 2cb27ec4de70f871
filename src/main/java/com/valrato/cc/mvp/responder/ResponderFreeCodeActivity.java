/*
 * Lets the user redeem someone's invite code. A single button checks that the trimmed input is not
 * empty, then sends it to the server behind a progress dialog. On success it shows a toast and
 * closes the screen. A failure shows the server's message and keeps the screen open for another
 * try. A check response sends the user to login or phone binding.
 */
package com.valrato.cc.mvp.responder;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.cecehelper.PageRouter;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.util.LogUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc5.R;

import org.json.JSONObject;

/**
 * 输入邀请码
 */
public class ResponderFreeCodeActivity extends BaseActivity {

    private EditText inputCode;
    private TextView configButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_responder_free_code);
        initViews();
        setupListeners();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_app_title);
        titleView.setText("输入邀请码");
        inputCode = (EditText) findViewById(R.id.et_code);
        configButton = ((TextView) findViewById(R.id.tv_code_config));
    }

    private void setupListeners() {
        configButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Trimming means input made only of spaces counts as empty, so no request is sent
                // and only the toast appears.
                if (TextUtils.isEmpty(inputCode.getText().toString().trim())) {
                    ToastUtil.show(ResponderFreeCodeActivity.this, "输入的邀请码不能为空");
                } else {
                    showDialog();
                    // The text is read and trimmed again here, so the value sent matches the value
                    // that was just checked.
                    ApiClient.getInstance().setInviteCode(inputCode.getText().toString().trim(), new ApiCallback() {
                        @Override
                        public void success(JSONObject jsonObject) {
                            dismissDialog();
                            ToastUtil.show(ResponderFreeCodeActivity.this,"兑换成功");
                            // finish does not stop this method, so the log line below still runs.
                            // Closing this screen returns to the invite screen, whose onResume
                            // reloads the code.
                            finish();
                            LogUtil.d("invite", "setCode: " + jsonObject.toString() );

                        }

                        @Override
                        public void fail(String errMsg) {
                            dismissDialog();
                            ToastUtil.show(ResponderFreeCodeActivity.this,errMsg);
                        }

                        // A check response dismisses the progress dialog and opens login or phone
                        // binding, as the check asks.
                        @Override
                        public void check(String errMsg) {
                            dismissDialog();
                            PageRouter.startActivityToLoginOrBindPhone(ResponderFreeCodeActivity.this, errMsg);
                        }
                    });
                }
            }
        });
    }
}
