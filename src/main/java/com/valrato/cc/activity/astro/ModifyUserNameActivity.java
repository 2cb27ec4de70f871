/*
 * Lets the user enter a new user name and saves it through ApiClient.setUserNameOrPwd, passing
 * null as the second argument. A blank entry is rejected with a toast before any request is made.
 * Otherwise the progress dialog is shown, and each of the three callbacks dismisses it. On success
 * the name is written to preferences and returned to the caller with result code 8082 before the
 * screen closes.
 */
package com.valrato.cc.activity.astro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.cecehelper.PageRouter;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc.util.StringUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc5.R;

import org.json.JSONObject;

public class ModifyUserNameActivity extends BaseActivity implements View.OnClickListener {

    private EditText nameInput;
    private TextView shareView;
    /**
     * Set from the input when the confirm button is clicked and read later by the success
     * callback, so it holds the value that was sent.
     */
    private String userName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modiy_username);
        initViews();
        bindListeners();
    }

    private void initViews() {
        nameInput = (EditText) findViewById(R.id.et_register_name);
        shareView = (TextView) findViewById(R.id.tv_app_share);
        TextView appTitle = (TextView) findViewById(R.id.tv_app_title);
        // INVISIBLE hides the share view but keeps its space in the title bar layout; the next
        // line reports the same change to the GrowingIO agent.
        shareView.setVisibility(View.INVISIBLE);
        VdsAgent.onSetViewVisibility(shareView, View.INVISIBLE);
        appTitle.setText("用户名");
        findViewById(R.id.bt_register_ok).setOnClickListener(this);
    }

    private void bindListeners() {
        shareView.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        switch (view.getId()) {
            // Empties the field and restores its hint text.
            case R.id.iv_clear:
                nameInput.setHint("请输入姓名");
                nameInput.setText("");
                break;

            case R.id.bt_register_ok:

                userName = nameInput.getText().toString();
                // Empty or blank input stops here, so no dialog is shown and no request is made.
                if (StringUtil.isBlank(userName)) {
                    ToastUtil.show(this, "用户名不能为空");
                    return;
                }

                showDialog();
                ApiClient.getInstance().setUserNameOrPwd(userName, null, new ApiCallback() {
                    @Override
                    public void success(JSONObject data) {
                        dismissDialog();
                        // Stores the name under the userName key, then returns it in the userName
                        // extra; a caller must match result code 8082 to read it.
                        PrefsUtil.setvar("userName", userName);
                        Intent intent = new Intent();
                        intent.putExtra("userName", userName);
                        setResult(8082, intent);
                        finish();
                    }

                    @Override
                    public void fail(String message) {
                        dismissDialog();
                        ToastUtil.show(ModifyUserNameActivity.this, message);
                    }

                    @Override
                    public void check(String message) {
                        dismissDialog();
                        // A check result shows no toast; its message goes to
                        // PageRouter.startActivityToLoginOrBindPhone instead.
                        PageRouter.startActivityToLoginOrBindPhone(ModifyUserNameActivity.this, message);
                    }
                });

                break;
            default:
                break;
        }
    }

}
